/*
 * Maps a coupon from the API onto the local Coupon. toEntity builds one keyed by couponId, and
 * updateEntity refreshes an existing one.
 */
package de.vallador.app.coupon

import de.vallador.app.backend.ApiDateUtil
import de.vallador.app.dao.Coupon

data class CouponResponse(
    val couponId: Long = 0,
    val couponExpireDate: Long = 0,
    val couponType: String? = null,
    val offerId: Long = 0,
    val offerExpireDate: Long = 0,
    val pdfCoupon: Boolean = false,
    val mobileCoupon: Boolean = false,
    val mobileCouponHtml: String? = null,
    val headline: String? = null,
    val discount: String? = null,
    val locationsIDs: List<Long>? = null
) {
    /**
     * Converts this [CouponResponse] into a [Coupon] representation.
     */
    fun toEntity(): Coupon = Coupon(couponId).also { updateEntity(it) }

    fun updateEntity(coupon: Coupon) {
        // Coupon also has a headline property, so inside apply the label is needed to read the
        // response's value; without it the coupon's headline would be assigned to itself.
        coupon.apply {
            // Both expire dates are converted with ApiDateUtil, and locationsIDs is not copied.
            expiresAt = ApiDateUtil.toDate(couponExpireDate)
            offerID = this@CouponResponse.offerId
            offerExpiresAt = ApiDateUtil.toDate(offerExpireDate)
            type = couponType
            isPDFCoupon = pdfCoupon
            isMobileCoupon = mobileCoupon
            mobileCouponHTML = mobileCouponHtml
            headline = this@CouponResponse.headline
            localeDiscountString = discount
        }
    }
}
