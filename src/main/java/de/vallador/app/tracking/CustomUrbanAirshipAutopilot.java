package de.vallador.app.tracking;

import android.app.Application;

import com.urbanairship.UAirship;

import net.grandcentrix.tray.AppPreferences;

import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;

import de.vallador.app.platform.Platform;

/**
 * Starts the push service and tells it what it may target: the app's language and the user's
 * platform. It also names this installation to the backend.
 */
public class CustomUrbanAirshipAutopilot {

    private static final String PREF_IDFV = "tracking:idfv";

    private final AppPreferences preferences;

    @Inject
    public CustomUrbanAirshipAutopilot(Application application, AppPreferences preferences) {
        UAirship.takeOff(application);
        this.preferences = preferences;
    }

    /**
     * The push channel's id.
     */
    public String getInstallationID() {
        return UAirship.shared().getChannel().getId();
    }

    /**
     * An id of this installation that stays the same across starts; made on first use.
     */
    public synchronized String getIDFV() {
        String idfv = preferences.getString(PREF_IDFV, null);
        if (idfv == null) {
            idfv = UUID.randomUUID().toString();
            preferences.put(PREF_IDFV, idfv);
        }
        return idfv;
    }

    public void setAppLanguage(Locale locale) {
        UAirship.shared().getChannel().setTags("language", Collections.singleton(locale.getLanguage()));
    }

    /**
     * A null platform (after a logout) removes the platform tag.
     */
    public void onPlatformInfoUpdated(Platform platform) {
        UAirship.shared().getChannel().setTags("platform", platform == null || platform.getPlatformName() == null
                ? Collections.emptySet() : Collections.singleton(platform.getPlatformName()));
    }
}
