/*
 * Wraps one Intent together with the Context that will start it, so extras are added through
 * chained calls that each return the same builder. The three factories fill the intent
 * differently: create targets an explicit class, mailTo builds a SENDTO intent with the address
 * appended to the mailto scheme, and openInBrowser builds a VIEW intent and starts it at once.
 * Every start goes through start, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity.
 */
package de.ralsalia.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds and starts intents in one chain, e.g.
 * {@code Intents.create(context, Target.class).withExtrasFromIntent(getIntent()).startActivity()}.
 */
public final class Intents {

    private final Context context;
    private final Intent intent;

    private Intents(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public static Intents create(Context context, Class<?> target) {
        return new Intents(context, new Intent(context, target));
    }

    public static Intents mailTo(Context context, String address) {
        return new Intents(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static void openInBrowser(Context context, String url) {
        new Intents(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).startActivity();
    }

    /**
     * Copies all extras of the given intent; an intent without extras adds nothing.
     */
    public Intents withExtrasFromIntent(Intent source) {
        if (source != null && source.getExtras() != null) intent.putExtras(source.getExtras());
        return this;
    }

    public Intents withExtra(String name, long value) {
        // All withExtra overloads change the same single intent, so a later extra with an equal
        // name replaces the earlier value.
        intent.putExtra(name, value);
        return this;
    }

    public Intents withExtra(String name, String value) {
        intent.putExtra(name, value);
        return this;
    }

    public Intents withExtra(String name, boolean value) {
        intent.putExtra(name, value);
        return this;
    }

    public void showChooser() {
        // A null title leaves the chooser heading to the system. start receives the chooser
        // wrapper, so any NEW_TASK flag is added to that wrapper and not to the inner intent.
        start(Intent.createChooser(intent, null));
    }

    public void startActivity() {
        start(intent);
    }

    private void start(Intent toStart) {
        // Started from an application context there is no task to join.
        if (!(context instanceof Activity)) toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(toStart);
    }
}
