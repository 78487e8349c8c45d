/*
 * Gson-mapped server reply saying whether the submitted preferences were stored.
 */
package de.vallador.app.preferences;

import com.google.gson.annotations.SerializedName;

public class PreferencesResponse {
    @SerializedName("persistResult")
    public boolean statePersisted;


}
