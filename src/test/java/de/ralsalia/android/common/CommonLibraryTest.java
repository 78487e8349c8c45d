/*
 * Exercises shared library pieces under Robolectric, each test on its own. It covers the
 * preference override layer over a properties file, the yes/no dialog helper and its button
 * callback, the headline list adapter's row recycling while scrolling, and the web view client's
 * handling of mail links. Each test builds its own activity or configuration. Tests that click or
 * scroll idle the main looper before asserting, so that queued main thread work has run.
 */
package de.ralsalia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import de.ralsalia.android.common.ui.adapter.Headline;
import de.ralsalia.android.common.ui.adapter.HeadlineAdapter;
import de.ralsalia.android.common.ui.web.ConfigurableWebViewClient;
import de.ralsalia.android.common.util.DialogUtil;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

    @Test
    public void overrideWinsOverTheFileValueAndMissingOverridesFallBack() {
        // The file values are the base layer; each key set here is read back through the override
        // layer.
        Properties file = new Properties();
        file.setProperty("api.baseURL", "https://file.example/");
        file.setProperty("server.https", "true");
        file.setProperty("sync.interval", "60");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("configOverride", Context.MODE_PRIVATE);
        // The overrides go into the "configOverride" preferences, so a second instance on the same
        // preferences can read them, as the last assertion shows.
        PreferencesOverrideConfiguration configuration =
                new PreferencesOverrideConfiguration(new Configuration(file), prefs);

        assertEquals("https://file.example/", configuration.getString("api.baseURL"));
        // Before any override the file value is returned; after these two calls the overrides win,
        // including a boolean that turns the file's "true" into false.
        configuration.overrideString("api.baseURL", "http://127.0.0.1:1/");
        configuration.overrideBoolean("server.https", false);

        assertEquals("http://127.0.0.1:1/", configuration.getString("api.baseURL"));
        assertFalse(configuration.getBoolean("server.https"));
        // sync.interval has no override, so the file's 60 wins over the default 5; an absent key
        // gives the default 5 here, or null from getString.
        assertEquals(60, configuration.getInt("sync.interval", 5));
        assertEquals(5, configuration.getInt("absent", 5));
        assertNull(configuration.getString("absent"));
        // A new configuration on the same preferences still sees the override.
        assertEquals("http://127.0.0.1:1/",
                new PreferencesOverrideConfiguration(new Configuration(file), prefs).getString("api.baseURL"));
    }

    @Test
    public void yesNoDialogCarriesTheLibraryStringsAndReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();

        // Takes a title, a content view, false and two OR-ed button flags; the callback records
        // which button closed the dialog.
        DialogUtil.showDialogAsync(activity, "Frage", new android.widget.TextView(activity), false,
                DialogUtil.BUTTON_YES | DialogUtil.BUTTON_NO, (error, button) -> results.add(button));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        // The button texts come from the library's own German strings, not from the call.
        assertEquals("Ja", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Nein", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The click is handled only once the main looper is idled, so only then does results hold
        // BUTTON_NO.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogUtil.BUTTON_NO), results);
    }

    @Test
    public void aScrolledHeadlineListHandsEachRowARecycledRowOfItsOwnKindOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> wrongKind = new ArrayList<>();
        HeadlineAdapter<String> adapter = new HeadlineAdapter<>();
        // Both factories hand their recycled view to row() along with the kind they need, so a
        // headline row offered for an item, or the reverse, gets recorded.
        adapter.setHeadlineViewFactory((headline, view) -> row(activity, view, "headline", headline.getTitle(), wrongKind));
        adapter.setItemViewFactory((item, view) -> row(activity, view, "item", item, wrongKind));
        // Twenty groups of one headline and two items make 60 rows of 100 px each, 6000 px of
        // content.
        for (int i = 0; i < 20; i++) {
            adapter.addItems(new Headline("Gruppe " + i), List.of("a" + i, "b" + i));
        }
        ListView list = new ListView(activity);
        // A 400 px high list shows about four rows at once, so scrolling has to recycle rows.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        list.setAdapter(adapter);
        ShadowLooper.idleMainLooper();

        // Forty scrolls of 60 px move 2400 px, past about 24 rows, with the looper idled after
        // each step so the list lays out and recycles.
        for (int i = 0; i < 40; i++) {
            list.scrollListBy(60);
            ShadowLooper.idleMainLooper();
        }

        // An empty list means no factory was ever offered a row of the other kind.
        assertEquals(List.of(), wrongKind);
    }

    /**
     * Records text when the recycled view carries another kind's tag. It always builds a new 100
     * px TextView tagged with kind, so the test checks only which views are offered, not whether
     * they are reused.
     */
    private static View row(Activity activity, View recycled, String kind, String text, List<String> wrongKind) {
        if (recycled != null && !kind.equals(recycled.getTag())) {
            wrongKind.add(text);
        }
        TextView row = new TextView(activity);
        row.setTag(kind);
        row.setText(text);
        row.setHeight(100);
        return row;
    }

    @Test
    public void aMailLinkReachesTheMailAppAsWritten() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "mailto:Service@Example.de?subject=Karte%20verloren&body=Guten%20Tag";

        // The link keeps mixed case and percent escapes; the client is expected to start an
        // activity for it.
        new ConfigurableWebViewClient(activity).shouldOverrideUrlLoading(new WebView(activity), link);

        // The started intent is a chooser; the mail intent in its EXTRA_INTENT must be
        // ACTION_SENDTO, with the link unchanged as its data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(link, mail.getDataString());
    }
}
