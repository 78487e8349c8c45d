/*
 * Retrofit declaration: POSTs a request body to coupons/user and returns the coupons as a set.
 */
package de.vallador.app.coupon;

import java.util.Set;

import de.vallador.app.backend.APIRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CouponApi {

    @POST("coupons/user")
    Call<Set<CouponResponse>> getUserCoupons(@Body APIRequest request);
}
