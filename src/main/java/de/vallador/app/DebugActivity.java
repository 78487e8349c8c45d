/*
 * Wires each debug button to a Callable that runs one sync or lookup on the injected services and
 * returns the text to show. On every click, button runs the Callable on a new thread and turns any
 * exception into the failure string. It then posts the button label and the result to the single
 * result TextView on the UI thread. The lambdas read the injected fields when they run, not when
 * onCreate registers them.
 */
package de.vallador.app;

import android.location.Location;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.bookmark.BookmarkService;
import de.vallador.app.coupon.CouponService;
import de.vallador.app.location.LocationProvider;
import de.vallador.app.location.LocationService;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.website.WebsiteInterface;

/**
 * Developer screen with the services it runs by hand: one button each, the last result below them.
 */
public class DebugActivity extends BaseActivity {

    @Inject PlatformService platformService;
    @Inject CouponService couponService;
    @Inject LocationService locationService;
    @Inject BookmarkService bookmarkService;
    @Inject VallaDorApplication app;
    @Inject LocationProvider locationProvider;
    @Inject WebsiteInterface websiteInterface;
    @Inject OfflineResourceService resourceService;

    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_debug);
        result = (TextView) findViewById(R.id.debug_result);

        button(R.id.debug_syncBookmarks, () -> {
            bookmarkService.synchronizeBookmarks();
            return getString(R.string.debug_done);
        });
        button(R.id.debug_syncLocations, () -> {
            locationService.synchronizeLocations();
            return getString(R.string.debug_done);
        });
        button(R.id.debug_syncCoupons, () -> {
            couponService.synchronizeCoupons();
            // The count is read right after the sync and formatted into debug_couponCount.
            return getString(R.string.debug_couponCount, couponService.getAvailableCoupons().size());
        });
        button(R.id.debug_currentLocation, () -> {
            Location location = locationProvider.getCurrentLocation();
            // A null location shows debug_noLocation; otherwise latitude and longitude are joined
            // by a comma and a space.
            return location == null ? getString(R.string.debug_noLocation) : location.getLatitude() + ", " + location.getLongitude();
        });
        // Deletes the cached files, then fetches every registered resource again.
        button(R.id.debug_offlineResources, () -> {
            resourceService.clearOfflineStorage();
            resourceService.synchronize();
            return getString(R.string.debug_done);
        });
    }

    /** The action runs off the main thread; its answer or error shows under the button's label. */
    private void button(int id, Callable<String> action) {
        Button button = (Button) findViewById(id);
        // Each click starts its own thread, so repeated clicks run the action concurrently, and
        // whichever finishes last sets the text.
        button.setOnClickListener(v -> new Thread(() -> {
            String text;
            try {
                text = action.call();
            } catch (Exception e) {
                // A failing action does not end the thread; the exception message, which may be
                // null, is formatted into debug_failed.
                text = getString(R.string.debug_failed, e.getMessage());
            }
            String shown = button.getText() + ": " + text;
            runOnUiThread(() -> result.setText(shown));
        }).start());
    }
}
