package de.vallador.app.platform;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit call posting a GetPlatformRequest to platform/get for a PlatformResponse.
 */
public interface PlatformApi {

    @POST("platform/get")
    Call<PlatformResponse> getPlatform(@Body GetPlatformRequest request);
}
