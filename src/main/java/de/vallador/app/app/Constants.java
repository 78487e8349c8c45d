/*
 * Holds shared string keys and values, among them the X-Requested-With and X-Installation-ID HTTP
 * header names; it has no logic or state.
 */
package de.vallador.app.app;

public class Constants {

    public static final String IDFV_KEY = "IDFV";

    public static final String X_REQUESTED_WITH_KEY = "X-Requested-With";

    public static final String X_REQUESTED_WITH_VALUE = "Android/de.vallador.app";

    public static final String X_INSTALLATION_ID_KEY = "X-Installation-ID";

    public static final String KEY_PLATFORM_ACCESSED_URL = "platformAccessedUrl";

}
