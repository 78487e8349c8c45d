package de.vallador.app.location;

import java.util.Set;

import de.vallador.app.dao.Location;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit call that posts a GetLocationsRequest to the locations endpoint and yields a set of
 * Location objects.
 */
public interface LocationApi {

    @POST("locations")
    Call<Set<Location>> locations(@Body GetLocationsRequest request);
}
