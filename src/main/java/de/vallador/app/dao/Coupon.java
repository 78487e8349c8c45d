/*
 * Holds one coupon of an offer: the coupon's own expiry, the offer's ID and expiry, type and
 * flags, the mobileCouponHTML string and display strings. Instances are plain field holders. Their
 * ordering comes from compareTo, which sorts by coupon expiry and then by headline ignoring case.
 * CouponService's queries filter stored coupons on offerExpiresAt and isMobileCoupon, so those two
 * fields decide whether a coupon is returned as available.
 */
package de.vallador.app.dao;

import java.util.Date;

/**
 * Contains information about coupon of a particular offer.
 */
public class Coupon implements Comparable<Coupon> {

    private Long id;
    private Date expiresAt;
    private Long offerID;
    private Date offerExpiresAt;
    private String type;
    /**
     * isPDFCoupon is a Boolean and may be null, while isMobileCoupon below is a primitive that is
     * false unless set.
     */
    private Boolean isPDFCoupon;
    private boolean isMobileCoupon;
    private String mobileCouponHTML;
    private String headline;
    private String localeDiscountString;

    public Coupon() {
    }

    public Coupon(Long id) {
        this.id = id;
    }

    /**
     * Takes every field in declaration order. The id-only constructor leaves the other fields null
     * and isMobileCoupon false.
     */
    public Coupon(Long id, Date expiresAt, Long offerID, Date offerExpiresAt, String type, Boolean isPDFCoupon, boolean isMobileCoupon, String mobileCouponHTML, String headline, String localeDiscountString) {
        this.id = id;
        this.expiresAt = expiresAt;
        this.offerID = offerID;
        this.offerExpiresAt = offerExpiresAt;
        this.type = type;
        this.isPDFCoupon = isPDFCoupon;
        this.isMobileCoupon = isMobileCoupon;
        this.mobileCouponHTML = mobileCouponHTML;
        this.headline = headline;
        this.localeDiscountString = localeDiscountString;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Long getOfferID() {
        return offerID;
    }

    public void setOfferID(Long offerID) {
        this.offerID = offerID;
    }

    public Date getOfferExpiresAt() {
        return offerExpiresAt;
    }

    public void setOfferExpiresAt(Date offerExpiresAt) {
        this.offerExpiresAt = offerExpiresAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsPDFCoupon() {
        return isPDFCoupon;
    }

    public void setIsPDFCoupon(Boolean isPDFCoupon) {
        this.isPDFCoupon = isPDFCoupon;
    }

    public boolean getIsMobileCoupon() {
        return isMobileCoupon;
    }

    public void setIsMobileCoupon(boolean isMobileCoupon) {
        this.isMobileCoupon = isMobileCoupon;
    }

    public String getMobileCouponHTML() {
        return mobileCouponHTML;
    }

    public void setMobileCouponHTML(String mobileCouponHTML) {
        this.mobileCouponHTML = mobileCouponHTML;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getLocaleDiscountString() {
        return localeDiscountString;
    }

    public void setLocaleDiscountString(String localeDiscountString) {
        this.localeDiscountString = localeDiscountString;
    }

    @Override
    public int compareTo(Coupon coupon) {
        // Both coupons need a non-null expiresAt and headline, or this throws
        // NullPointerException. The earlier expiry sorts first.
        int o = expiresAt.compareTo(coupon.expiresAt);
        if (o != 0)
            return o;
        // Ties on expiry fall back to the headline, ignoring case. For example, equal dates with
        // headlines "apple" and "Banana" give a negative result, so "apple" sorts first.
        return headline.compareToIgnoreCase(coupon.headline);
    }
}
