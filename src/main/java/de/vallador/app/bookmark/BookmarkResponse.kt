/*
 * Maps a bookmark from the API onto the local Bookmark. toEntity builds one keyed by offerId, and
 * updateEntity refreshes an existing one. Gson reads the logo and locations keys into the renamed
 * fields.
 */
package de.vallador.app.bookmark

import com.google.gson.annotations.SerializedName

import de.vallador.app.backend.ApiDateUtil
import de.vallador.app.dao.Bookmark

data class BookmarkResponse(
    val offerId: Long = 0,
    val offerExpireDate: Long = 0,
    val url: String? = null,
    val category: String? = null,
    val headline: String? = null,
    val claim: String? = null,

    @SerializedName("logo")
    val logoMediaID: Long = 0,

    val discount: String? = null,

    @SerializedName("locations")
    val locationIDs: List<Long>? = null
) {
    /**
     * Converts this object to a Bookmark, so it can be stored locally.
     *
     * @return The generated bookmark.
     */
    fun toEntity(): Bookmark = Bookmark(offerId).also { updateEntity(it) }

    /**
     * Drops one leading slash, so "/a/b" gives "a/b"; other values and null pass through
     * unchanged.
     */
    val path: String?
        get() = if (null != url && url.startsWith('/')) url.substring(1)
        else url

    /**
     * Copies every field except offerId and locationIDs, converting the expire date with
     * ApiDateUtil.
     */
    fun updateEntity(b: Bookmark) {
        b.expiresAt = ApiDateUtil.toDate(offerExpireDate)
        b.url = url
        b.category = category
        b.headline = headline
        b.claim = claim
        b.logo = logoMediaID
        b.discount = discount
    }
}
