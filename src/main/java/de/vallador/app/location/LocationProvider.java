/*
 * Answers requests for the device's last known position and, on first use, starts a background
 * thread that asks the system for GPS updates so the GPS provider's cached fix stays recent.
 * getCurrentLocation starts that thread, then reads the cached fixes of the GPS, network and
 * passive providers in that order and returns the first non-null one. The thread and the flag that
 * guards its start are shared state of the instance, and nothing here stops the thread once it
 * runs.
 */
package de.vallador.app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;

import javax.inject.Inject;

/**
 * Provides some location-related functionality.
 */
public class LocationProvider {

    private final Context context;
    private final Logger log = Logger.get(LocationProvider.class);

    /**
     * Set right after the thread starts and never cleared, so later calls skip the start even if
     * that thread has already ended after a SecurityException.
     */
    private boolean isGeoRequesterRunning;
    private Thread geoRequester;

    @Inject
    public LocationProvider(Context context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Returns the last-known user's location.
     *
     * @return the user's last location, or {@code null} if not available or on error.
     */
    public Location getCurrentLocation() throws SecurityException {
        try {
            startGeoRequesterIfNotRunning();

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Example: with no GPS fix but a network fix, the second lookup returns the network
            // fix; if all three lookups give null, null is returned.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            return location;
        } catch (RuntimeException e) {
            // SecurityException is a RuntimeException, so a missing location permission ends here
            // with null rather than reaching the caller.
            log.error("An error occurred while requesting last known location", e);
            return null;
        }
    }

    private void startGeoRequesterIfNotRunning() {
        if (isGeoRequesterRunning) {
            return;
        }

        geoRequester = new GeoPositionRequester();
        geoRequester.start();
        isGeoRequesterRunning = true;
    }

    /**
     * Class that uses the LocationManager to provide location updates in a background
     * Thread.
     */
    private class GeoPositionRequester extends Thread implements LocationListener {

        private Handler handler;

        @Override
        public void run() {
            try {
                // requestLocationUpdates needs a Looper on the calling thread to deliver listener
                // callbacks, and prepare creates one for this worker thread.
                Looper.prepare();
                handler = new Handler();

                LocationManager locationManager =
                        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Asks for at most one update per 600000 ms (ten minutes), and only after at least
                // 1 m of movement; the updates only refresh the provider's cache, since
                // onLocationChanged ignores them.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        600000, 1,
                        this);

                // Blocks here dispatching listener callbacks; no code here quits the loop, so the
                // thread keeps running.
                Looper.loop();
            } catch (SecurityException e) {
                log.error("An error occurred while requesting location updates", e);
            }

        }

        @Override
        public void onLocationChanged(Location location) {
            // nothing to do
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // unused
        }

        @Override
        public void onProviderEnabled(String provider) {
            // unused
        }

        @Override
        public void onProviderDisabled(String provider) {
            // unused
        }
    }

}
