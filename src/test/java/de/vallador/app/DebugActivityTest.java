package de.vallador.app;

import static de.vallador.app.StandIn.TOKEN_1;
import static de.vallador.app.StandIn.USER_1;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private final VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Taps the button and returns what the screen then shows for it. */
    private String tap(DebugActivity activity, int id) throws Exception {
        Button button = activity.findViewById(id);
        TextView result = activity.findViewById(R.id.debug_result);
        result.setText("");
        button.performClick();
        StandIn.await(() -> result.getText().length() > 0);
        return result.getText().toString().substring(button.getText().length() + 2);
    }

    @Test
    public void eachButtonRunsItsActionAgainstTheBackendAndShowsTheResult() throws Exception {
        backend = StandIn.start();
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "api/",
                "offline.coupon.resources.script2", backend.baseUrl() + "files/app.min.js");
        StandIn.logInWithCoupons(app, USER_1, TOKEN_1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.55);
        here.setLongitude(9.99);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();

        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncBookmarks));
        assertEquals(1, backend.hits("/api/bookmarks"));
        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncLocations));
        assertEquals(1, backend.hits("/api/locations"));
        assertEquals(app.getString(R.string.debug_couponCount, 3), tap(activity, R.id.debug_syncCoupons));
        assertEquals("53.55, 9.99", tap(activity, R.id.debug_currentLocation));
        int fetched = backend.hits("/files/app.min.js");
        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_offlineResources));
        assertEquals(fetched + 1, backend.hits("/files/app.min.js"));

        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "missing/");
        DebugActivity failing = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals(app.getString(R.string.debug_failed, "Coupon request failed with HTTP 404"), tap(failing, R.id.debug_syncCoupons));
    }
}
