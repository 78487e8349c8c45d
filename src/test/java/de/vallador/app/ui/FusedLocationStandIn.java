package de.vallador.app.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's location service, Google Play services' fused location provider,
 * which Robolectric lacks (test only): a shadow of LocationServices, named in a test's
 * {@code @Config(shadows = ...)}, whose client answers with the positions the test chooses.
 */
@Implements(LocationServices.class)
public class FusedLocationStandIn {

    /** The device's last known position; null when it has none yet. */
    public static Location lastLocation;
    /** The fix that an update request gets first, on the request's looper; null sends none. */
    public static Location firstFix;

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
                FusedLocationStandIn.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                            return Tasks.forResult(lastLocation);
                        case "requestLocationUpdates":
                            LocationCallback callback = (LocationCallback) args[1];
                            Location fix = firstFix;
                            if (fix != null) {
                                new Handler((Looper) args[2]).post(() -> callback.onLocationResult(LocationResult.create(List.of(fix))));
                            }
                            return Tasks.forResult(null);
                        case "removeLocationUpdates":
                            return Tasks.forResult(null);
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
