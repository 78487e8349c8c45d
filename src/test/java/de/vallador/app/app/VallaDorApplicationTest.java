/*
 * Checks VallaDorApplication's start on Robolectric: the injected graph, the offline resources it
 * registers, the crash-report tags that match the current platform, and a start that fails on a
 * malformed resource URL. A locale test posts the same change twice and expects one event, the
 * locale stored as language and country, and that locale reapplied over another one.
 */
package de.vallador.app.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.smf.setup.SmfSentry;
import de.vallador.app.StandIn;
import de.vallador.app.event.ApplicationLocaleChangedEvent;
import de.vallador.app.platform.Platform;
import de.vallador.app.website.UserChangedLocaleEvent;

@RunWith(RobolectricTestRunner.class)
public class VallaDorApplicationTest {

    private final VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startBuildsTheGraphRegistersOfflineResourcesAndSetsUpCrashReports() throws Exception {
        assertNotNull(app.eventBus);
        assertNotNull(app.userContextService);
        // Both offline resources must be registered under the default host's URLs when the app
        // starts.
        assertNotNull(app.resourceService.get(new URL("https://default.live.example/js/coupon.min.js")));
        assertNotNull(app.resourceService.get(new URL("https://default.live.example/css/coupon.min.css")));
        Platform current = app.platformService.getCurrentPlatform();
        assertTrue(SmfSentry.INSTANCE.getTags().containsKey("platform.name"));
        // The crash-report tags must name the platform that the platform service reports as
        // current.
        assertEquals(current.getPlatformName(), SmfSentry.INSTANCE.getTags().get("platform.name"));
        assertEquals(current.getPlatformUrl(), SmfSentry.INSTANCE.getTags().get("platform.url"));
    }

    @Test
    public void aMalformedConfiguredResourceStopsTheStart() {
        // The restart stores "no url" as a resource override, and rebuilding the app with it must
        // throw.
        assertThrows(RuntimeException.class,
                () -> StandIn.restartWith(app, "offline.coupon.resources.script2", "no url"));
    }

    public static class LocaleEvents {
        final List<Locale> posted = new ArrayList<>();

        @Subscribe
        public void on(ApplicationLocaleChangedEvent event) {
            posted.add(event.getNewLocale());
        }
    }

    @Test
    public void aChosenLocaleIsStoredAppliedAndAppliedAgainAfterARestart() {
        LocaleEvents events = new LocaleEvents();
        app.eventBus.register(events);

        app.eventBus.post(new UserChangedLocaleEvent(Locale.GERMANY));
        app.eventBus.post(new UserChangedLocaleEvent(Locale.GERMANY));

        // Posting the same locale twice gives one event, so a change to the locale already in
        // effect posts nothing.
        assertEquals(List.of(Locale.GERMANY), events.posted);
        AppPreferences preferences = new AppPreferences(app);
        // The locale is stored as two strings, language "de" and country "DE".
        assertEquals("de", preferences.getString(VallaDorApplication.PREF_LOCALE_LANGUAGE, null));
        assertEquals("DE", preferences.getString(VallaDorApplication.PREF_LOCALE_COUNTRY, null));
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().locale);

        app.applyLocale(Locale.US);
        // The stored GERMANY replaces the US applied just before, both as the default locale and
        // in the resources' configuration.
        app.applyStoredLocale();
        assertEquals(Locale.GERMANY, Locale.getDefault());
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().locale);
    }
}
