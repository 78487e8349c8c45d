/*
 * Checks the offline page against the backend that StandIn starts. Before each test the app is
 * restarted on that backend, a user is logged in with their coupons stored, a platform is
 * selected, and the activity is built with a retry URL. One test checks the header colours, the
 * coupon grid and the tap that opens a coupon's detail. The other checks that retry opens the
 * website when online; offline it shows a toast, disables the button for a while and starts
 * nothing.
 */
package de.vallador.app;

import static de.vallador.app.StandIn.TOKEN_1;
import static de.vallador.app.StandIn.USER_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.website.WebsiteActivity;
import de.vallador.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeActivityTest {

    /**
     * The retry extra handed to the activity; the retry test expects WebsiteActivity to receive
     * exactly this string.
     */
    private static final String URL = "https://lindgruen.vorteilsportal.example/angebote";

    private final VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private OfflineModeActivity activity;

    @Before
    public void openWithTheUsersCoupons() throws Exception {
        backend = StandIn.start();
        // Must run before the login, because logInWithCoupons injects its services from the graph
        // that this restart rebuilds on the backend's API URL.
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "api/");
        StandIn.logInWithCoupons(app, USER_1, TOKEN_1);
        // DebugActivity serves only as an injection target for reaching the app's services.
        DebugActivity services = new DebugActivity();
        app.inject(services);
        services.websiteInterface.platformSelected("lindgruen", "vorteilsportal.example", null);
        // The update runs in the background, so await polls the name while idling the main looper,
        // for at most 10 seconds; without it the header asserts could see the previous platform.
        services.platformService.updateCurrentPlatformAsync(null);
        StandIn.await(() -> "Lindgrün Energie".equals(services.platformService.getCurrentPlatform().getName()));

        // setup() runs create, start and resume, so views exist and the event bus registration has
        // happened before any test runs.
        activity = Robolectric.buildActivity(OfflineModeActivity.class,
                new Intent().putExtra(OfflineModeActivity.EXTRA_TRYAGAIN_URL, URL)).setup().get();
    }

    @After
    public void stopBackend() {
        // Each test starts its own backend, so stopping it here keeps it from outliving its test.
        backend.stop();
    }

    @Test
    public void theHeaderInThePlatformsColoursAndTheStoredMobileCouponsSorted() {
        assertTrue(activity.eventBus.isRegistered(activity));
        TextView title = activity.findViewById(R.id.offline_actionBar_title);
        assertEquals("Lindgrün Energie", title.getText().toString());
        assertEquals(Color.parseColor("#FFFFFF"), title.getCurrentTextColor());
        assertEquals(Color.parseColor("#3C8D5A"), ((ColorDrawable) activity.findViewById(R.id.offline_actionBar).getBackground()).getColor());

        GridView grid = activity.findViewById(R.id.offline_couponGridView);
        // The two stored coupons are expected in this order, which checks the sorting done by the
        // activity.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Eintritt frei", cellDiscount(grid, 0));
        assertEquals("15 %", cellDiscount(grid, 1));

        // Position 1 is the second cell, the "15 %" coupon; its detail must carry id 5001, and the
        // default of -1 makes a missing extra fail.
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5001L, detail.getLongExtra(CouponDetailActivity.EXTRA_COUPON_ID, -1));
    }

    private static String cellDiscount(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh cell for each call.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.couponcell_discount)).getText().toString();
    }

    @Test
    public void retryOpensTheWebsiteWhenOnlineElseSaysSoAndComesBack() {
        // Robolectric's default connectivity counts as online, so retry goes straight to the
        // website.
        activity.findViewById(R.id.offline_retryBT).performClick();
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebsiteActivity.class.getName(), website.getComponent().getClassName());
        assertEquals(URL, website.getStringExtra(WebsiteActivity.EXTRA_URL));

        StandIn.offline(app);
        // Built without the retry extra, after StandIn.offline has marked every network
        // disconnected.
        OfflineModeActivity offline = Robolectric.buildActivity(OfflineModeActivity.class).setup().get();
        offline.findViewById(R.id.offline_retryBT).performClick();
        assertEquals(offline.getString(R.string.offline_retryFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.findViewById(R.id.offline_retryBT).isEnabled());
        // Two seconds of main-looper time are enough for the button to be enabled again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(offline.findViewById(R.id.offline_retryBT).isEnabled());
        assertEquals(null, shadowOf(offline).getNextStartedActivity());
    }
}
