/*
 * Drives the server settings screen under Robolectric. Preset buttons fill the URL and domain
 * fields. The confirm button writes every field as a string into the "configOverride" preferences,
 * then restarts the app through ProcessPhoenix into StartActivity. A malformed API URL instead
 * stops confirm with a dialog. The helpers look up fields by id and click with the main looper
 * idled afterwards.
 */
package de.vallador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The server settings, reached by intent only. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test builds and sets up its own activity.
     */
    private final ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** ButterKnife's click listener takes the next click only once the main thread ran on. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void presetsFillTheFieldsAndConfirmStoresThemAndRestarts() {
        // Presets overwrite the fields in turn: alpha fills the staging values, then live replaces
        // them.
        click(R.id.config_alpha);
        assertEquals("https://api.staging.example/trunk/", field(R.id.config_apiBaseURL).getText().toString());
        assertEquals("staging.example", field(R.id.config_platformDomain).getText().toString());

        click(R.id.config_live);
        assertEquals("https://api.live.example", field(R.id.config_apiBaseURL).getText().toString());
        assertEquals("live.example", field(R.id.config_defaultUrl).getText().toString());

        // The hand edit after the preset is what confirm stores, while the other fields keep the
        // live preset's values.
        field(R.id.config_apiBaseURL).setText("https://127.0.0.1:8443/api/");
        click(R.id.config_confirm);

        SharedPreferences overrides = activity.getSharedPreferences("configOverride", Context.MODE_PRIVATE);
        // Confirm stores text, not typed values: the https flag as "true", and an empty path
        // prefix as an empty string rather than a missing key.
        assertEquals("https://127.0.0.1:8443/api/", overrides.getString("api.baseURL", null));
        assertEquals("live.example", overrides.getString("server.tld", null));
        assertEquals("true", overrides.getString("server.https", null));
        assertEquals("", overrides.getString("server.pathPrefix", null));
        // The restart goes through ProcessPhoenix, which carries the intents to open next in its
        // "phoenix_restart_intents" list; the first one opens StartActivity.
        Intent rebirth = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
        Intent next = rebirth.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMalformedApiUrlIsRefusedWithItsDialog() {
        // Without a scheme the URL is refused: the error dialog appears, nothing is written to the
        // preferences and no restart starts.
        field(R.id.config_apiBaseURL).setText("api.live.example");
        click(R.id.config_confirm);

        assertEquals("Fehlerhafte Eingabe", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(activity.getSharedPreferences("configOverride", Context.MODE_PRIVATE).getString("api.baseURL", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
