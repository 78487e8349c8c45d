package de.vallador.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.backend.BackendStandIn;

/**
 * Test helpers: the backend stand-in, the app pointed at it through its own override settings,
 * and waiting for the app's background work.
 */
public final class StandIn {

    public static final String USER_1 = "a3f1c09e7b5d4e21";
    public static final String TOKEN_1 = "lt-9c2e7f41d8b3a605e1f7c24b";
    public static final String USER_2 = "5be07d2c91a84f63";
    public static final String TOKEN_2 = "lt-4d71a0e9f3c25b8816e0d9a3";

    private StandIn() {
    }

    /** Also points the JVM's HTTPS proxy at it, through which the platforms' own hosts reach it. */
    public static BackendStandIn start() throws Exception {
        return start(Paths.get(System.getProperty("backend.data")));
    }

    /** The same on another data file, e.g. one that a test wrote. */
    public static BackendStandIn start(Path data) throws Exception {
        BackendStandIn backend = BackendStandIn.start(0, data,
                Paths.get(System.getProperty("backend.keystore")), "changeit".toCharArray());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.proxyPort()));
        return backend;
    }

    /**
     * Writes the overrides the way ConfigActivity does (key, value, key, value, ...) and starts the
     * application again, so that a fresh graph reads them.
     */
    public static void restartWith(VallaDorApplication app, String... keysAndValues) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("configOverride", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
        app.onCreate();
    }

    /** A field that the app's graph injected. */
    @SuppressWarnings("unchecked")
    public static <T> T injected(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** The device without any network. */
    public static void offline(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Logs the user in as the website's bridge does and stores their coupons from the backend. */
    public static void logInWithCoupons(VallaDorApplication app, String userHash, String loginToken) throws IOException {
        DebugActivity services = new DebugActivity();
        app.inject(services);
        services.websiteInterface.loginStatusChanged(userHash, loginToken);
        services.couponService.synchronizeCoupons();
    }

    /** Waits for the condition, running what other threads handed to the main thread meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
