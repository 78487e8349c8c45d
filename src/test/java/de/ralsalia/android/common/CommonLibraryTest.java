package de.ralsalia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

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

import de.ralsalia.android.common.util.DialogUtil;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

    @Test
    public void overrideWinsOverTheFileValueAndMissingOverridesFallBack() {
        Properties file = new Properties();
        file.setProperty("api.baseURL", "https://file.example/");
        file.setProperty("server.https", "true");
        file.setProperty("sync.interval", "60");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("configOverride", Context.MODE_PRIVATE);
        PreferencesOverrideConfiguration configuration =
                new PreferencesOverrideConfiguration(new Configuration(file), prefs);

        assertEquals("https://file.example/", configuration.getString("api.baseURL"));
        configuration.overrideString("api.baseURL", "http://127.0.0.1:1/");
        configuration.overrideBoolean("server.https", false);

        assertEquals("http://127.0.0.1:1/", configuration.getString("api.baseURL"));
        assertFalse(configuration.getBoolean("server.https"));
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

        DialogUtil.showDialogAsync(activity, "Frage", new android.widget.TextView(activity), false,
                DialogUtil.BUTTON_YES | DialogUtil.BUTTON_NO, (error, button) -> results.add(button));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        assertEquals("Ja", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Nein", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogUtil.BUTTON_NO), results);
    }
}
