/*
 * Retrofit declaration: POSTs a request body to bookmarks and is answered with a set of bookmark
 * responses.
 */
package de.vallador.app.bookmark;

import java.util.Set;

import de.vallador.app.backend.APIRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BookmarkApi {

    @POST("bookmarks")
    Call<Set<BookmarkResponse>> getBookmarks(@Body APIRequest request);
}
