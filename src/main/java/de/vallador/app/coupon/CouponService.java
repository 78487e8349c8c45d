package de.vallador.app.coupon;

import de.vallador.app.backend.APIRequest;
import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.dao.Coupon;
import de.vallador.app.dao.CouponDao;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.user.UserContextService;
import de.greenrobot.dao.query.QueryBuilder;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * Keeps the locally stored coupons in step with the server and answers queries on them. Every
 * method opens its own DAO session from daoMaster.
 */
public class CouponService {

    private static final Logger log = Logger.get(CouponService.class);

    private final DaoMaster daoMaster;
    private final ApiBuilder apiBuilder;
    private final UserContextService userContextService;

    @Inject
    public CouponService(DaoMaster daoMaster, ApiBuilder apiBuilder, UserContextService userContextService) {
        // Only daoMaster is required. apiBuilder and userContextService may be null: load and the
        // query methods still work, and only synchronizeCoupons fails.
        Assert.notNull(daoMaster, "daoMaster cannot be null");

        this.daoMaster = daoMaster;
        this.apiBuilder = apiBuilder;
        this.userContextService = userContextService;
    }

    /**
     * Loads a single coupon by its ID.
     *
     * @param couponId ID of the coupon to load
     * @return coupon, possibly null
     */
    public Coupon load(long couponId) {
        return daoMaster.newSession().getCouponDao().load(couponId);
    }

    /**
     * Synchronizes the coupons for the active account from the server to the local DAO.
     */
    public synchronized void synchronizeCoupons() throws IOException {
        Assert.notNull(apiBuilder, "This method requires the apiBuilder dependency; was not given on construction");
        Assert.notNull(userContextService, "This method requires the userContextService dependency; was not given on construction");
        if (userContextService.getCurrentUserContext() == null) {
            throw new IllegalStateException("No current user context; cannot synchronize user-specific data.");
        }

        // Perform remote call; this may throw an exception
        // This way we prevent erasing our local changes if the remote call fails.
        Response<Set<CouponResponse>> answer = apiBuilder.get(CouponApi.class).getUserCoupons(new APIRequest()).execute();
        // An error answer has no body: it fails here too, before the stored coupons are touched.
        if (answer.body() == null) {
            throw new IOException("Coupon request failed with HTTP " + answer.code());
        }
        Set<CouponResponse> coupons = answer.body();

        CouponDao couponDao = daoMaster.newSession().getCouponDao();

        // First, drop all data currently stored for our coupons.
        couponDao.deleteAll();

        // The server set replaces the whole table. A coupon missing from the response is gone
        // locally after this call, and an empty response leaves the table empty.
        List<Coupon> couponsToPersist = new ArrayList<Coupon>();
        for (CouponResponse response : coupons) {
            couponsToPersist.add(response.toEntity());
        }
        // An insert failure is logged and rethrown, so the caller does not take the emptied table
        // for a finished sync.
        try {
            couponDao.insertInTx(couponsToPersist);
        } catch (Throwable t) {
            log.error("Failed to synchronize remote coupon", t);
            throw new IOException("Failed to store the synchronized coupons", t);
        }
    }

    /**
     * Returns all coupons of the user whose offer has not expired yet.
     *
     * @return list of available coupons
     */
    public List<Coupon> getAvailableCoupons() {
        CouponDao couponDao = daoMaster.newSession().getCouponDao();

        // Filters on the offer's expiry, not on the coupon's own expiresAt. Only dates strictly
        // after now pass, and rows with a NULL OFFER_EXPIRES_AT never match the SQL comparison.
        QueryBuilder<Coupon> query = couponDao.queryBuilder()
                .where(CouponDao.Properties.OfferExpiresAt.gt(new Date()));
        return query.list();
    }

    /**
     * Returns all available HTML coupons of the user.
     *
     * @return list of available mobile coupons
     */
    public List<Coupon> getAvailableHTMLCoupons() {
        CouponDao couponDao = daoMaster.newSession().getCouponDao();

        // Both conditions must hold: the offer has not expired yet and the coupon is marked as a
        // mobile coupon.
        QueryBuilder<Coupon> query = couponDao.queryBuilder()
                .where(CouponDao.Properties.OfferExpiresAt.gt(new Date()), CouponDao.Properties.IsMobileCoupon.eq(true));
        return query.list();
    }

}
