package de.vallador.app.preferences;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit call that posts a SetPreferencesRequest to preferences/set, answered with a
 * PreferencesResponse.
 */
public interface PreferencesApi {

    @POST("preferences/set")
    Call<PreferencesResponse> setPreferences(@Body SetPreferencesRequest request);
}
