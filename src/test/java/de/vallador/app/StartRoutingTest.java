/*
 * Follows the start chain: each screen is built with a launch intent carrying a push extra, must
 * finish itself, and must start the next screen with that extra still attached. The tests cover
 * setup to start, onboarding when it has not been shown yet, the website at the default or stored
 * URL, and the offline page when no network is connected.
 */
package de.vallador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.onboarding.OnBoardingActivity;
import de.vallador.app.preferences.LocalPrefs;
import de.vallador.app.website.WebsiteActivity;

/** SetupActivity → StartActivity → onboarding, website or offline page, the extras handed on. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    private final VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();
    /**
     * The extra that each routing screen must pass on unchanged; route asserts it on every hop.
     */
    private final Intent launch = new Intent().putExtra("push.offer", "7001");

    /** Starts the activity with the launch intent and returns the intent it started. */
    private Intent route(Class<? extends BaseActivity> screen) {
        BaseActivity activity = Robolectric.buildActivity(screen, launch).setup().get();
        assertTrue(activity.isFinishing());
        // Read from the application's shadow, so starts from any activity are seen; each call
        // consumes one started intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("7001", next.getStringExtra("push.offer"));
        return next;
    }

    @Test
    public void setupOpensStartAndTheOnboardingComesFirst() {
        assertEquals(StartActivity.class.getName(), route(SetupActivity.class).getComponent().getClassName());
        // The onboarding flag is unset in a fresh app, so StartActivity chooses onboarding over
        // the website.
        assertEquals(OnBoardingActivity.class.getName(), route(StartActivity.class).getComponent().getClassName());
    }

    @Test
    public void onlineOpensTheWebsiteAtTheStoredUrlOrTheStartPage() {
        new LocalPrefs(app).setOnBoardingShown(true);
        Intent website = route(StartActivity.class);
        assertEquals(WebsiteActivity.class.getName(), website.getComponent().getClassName());
        // With no stored URL, the website opens at the configured start page.
        assertEquals("https://default.live.example/", website.getStringExtra(WebsiteActivity.EXTRA_URL));

        // The restart stores the accessed URL as an override, so the next routing opens that page
        // instead of the start page.
        StandIn.restartWith(app, "platformAccessedUrl", "https://lindgruen.vorteilsportal.example/angebot/7001");
        assertEquals("https://lindgruen.vorteilsportal.example/angebot/7001", route(StartActivity.class).getStringExtra(WebsiteActivity.EXTRA_URL));
    }

    @Test
    public void offlineOpensTheOfflinePage() {
        new LocalPrefs(app).setOnBoardingShown(true);
        // Every network is disconnected, so StartActivity routes to the offline page, even with
        // onboarding done.
        StandIn.offline(app);
        assertEquals(OfflineModeActivity.class.getName(), route(StartActivity.class).getComponent().getClassName());
    }
}
