package de.vallador.app;

import javax.inject.Inject;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.bookmark.BookmarkService;
import de.vallador.app.coupon.CouponService;
import de.vallador.app.location.LocationProvider;
import de.vallador.app.location.LocationService;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.website.WebsiteInterface;

/**
 * Developer screen with the services it runs by hand.
 */
public class DebugActivity extends BaseActivity {

    @Inject PlatformService platformService;
    @Inject CouponService couponService;
    @Inject LocationService locationService;
    @Inject BookmarkService bookmarkService;
    @Inject VallaDorApplication app;
    @Inject LocationProvider locationProvider;
    @Inject WebsiteInterface websiteInterface;
    @Inject OfflineResourceService resourceService;
}
