/*
 * Request body for the preferences call: Gson writes the three fields under the JSON names
 * deviceId, idfv and allowNotifications, and the fields are final, so a request cannot change
 * after construction.
 */
package de.vallador.app.preferences;

import com.google.gson.annotations.SerializedName;

import de.vallador.app.backend.APIRequest;

public class SetPreferencesRequest extends APIRequest {

    @SerializedName("deviceId")
    private final String installationID;

    @SerializedName("idfv")
    private final String idfv;

    @SerializedName("allowNotifications")
    private final boolean notificationsAllowed;


    public SetPreferencesRequest(final String installationID,
                                 final String idfv,
                                 final boolean notificationAllowed) {
        // The superclass always receives the fixed string "de", so every request built here
        // carries that same value.
        super("de");

        this.installationID = installationID;
        this.idfv = idfv;
        // This flag has no getter; Gson reads the field itself when serializing.
        this.notificationsAllowed = notificationAllowed;
    }


    public String getInstallationID() {
        return installationID;
    }

    public String getIdfv() {
        return idfv;
    }
}
