package de.vallador.app.website;

import android.content.Context;
import android.location.Location;
import android.webkit.JavascriptInterface;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import de.ralsalia.android.common.Configuration;
import de.vallador.app.location.LocationProvider;

/**
 * The bridge that the platform website's scripts call, under the name {@link #NAME}. Each call is
 * passed on to the app as an event, or answered from the device.
 */
public class WebsiteInterface {

    public static final String NAME = "android_cbg3app_interface";

    private final EventBus eventBus;
    private final LocationProvider locationProvider;

    public WebsiteInterface(Context context, EventBus eventBus, Configuration configuration, LocationProvider locationProvider) {
        this.eventBus = eventBus;
        this.locationProvider = locationProvider;
    }

    /**
     * A null login token reports a logout.
     */
    @JavascriptInterface
    public void loginStatusChanged(String userHash, String loginToken) {
        eventBus.post(new LoginStatusChangedEvent(userHash, loginToken));
    }

    @JavascriptInterface
    public void platformSelected(String subdomain, String domain, String platformAccessedUrl) {
        eventBus.post(new UserSelectedPlatformEvent(subdomain, domain, platformAccessedUrl));
    }

    /**
     * @param languageTag e.g. "de" or "de-AT"
     */
    @JavascriptInterface
    public void localeChanged(String languageTag) {
        eventBus.post(new UserChangedLocaleEvent(Locale.forLanguageTag(languageTag)));
    }

    @JavascriptInterface
    public void startQrCodeScanner() {
        eventBus.post(new StartQrCodeScannerEvent());
    }

    /**
     * @return the last known position as {@code {"latitude":..,"longitude":..}}, or null when there
     * is none
     */
    @JavascriptInterface
    public String getCurrentLocation() {
        Location location = locationProvider.getCurrentLocation();
        if (location == null) return null;
        return String.format(Locale.ROOT, "{\"latitude\":%f,\"longitude\":%f}", location.getLatitude(), location.getLongitude());
    }
}
