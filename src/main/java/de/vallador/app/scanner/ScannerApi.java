package de.vallador.app.scanner;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit call posting a CheckUrlRequest to scanner/check-url for a CheckUrlResponse.
 */
public interface ScannerApi {

    @POST("scanner/check-url")
    Call<CheckUrlResponse> checkUrl(@Body CheckUrlRequest request);
}
