/*
 * Fills DebugActivity's eight @Inject fields under Dagger's MembersInjector contract. The
 * constructor and the create factory keep one Provider per field. injectMembers calls each
 * provider's get and passes the result to the matching static inject method, which writes the
 * activity's package-visible field directly. Because every get happens at injection time, each
 * provider's own scoping decides whether the activity receives a shared instance or a new one.
 */
package de.vallador.app;

import dagger.MembersInjector;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.bookmark.BookmarkService;
import de.vallador.app.coupon.CouponService;
import de.vallador.app.location.LocationProvider;
import de.vallador.app.location.LocationService;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.website.WebsiteInterface;

import javax.inject.Provider;

public final class DebugActivity_MembersInjector implements MembersInjector<DebugActivity> {
  /**
   * Providers are stored rather than their values, so nothing is resolved until injectMembers
   * runs.
   */
  private final Provider<PlatformService> platformServiceProvider;

  private final Provider<CouponService> couponServiceProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<BookmarkService> bookmarkServiceProvider;

  private final Provider<VallaDorApplication> appProvider;

  /**
   * Unlike its siblings, this name lacks the Provider suffix, yet it holds the provider for the
   * LocationProvider field.
   */
  private final Provider<LocationProvider> locationProvider;

  private final Provider<WebsiteInterface> websiteInterfaceProvider;

  private final Provider<OfflineResourceService> resourceServiceProvider;

  public DebugActivity_MembersInjector(Provider<PlatformService> platformServiceProvider,
      Provider<CouponService> couponServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<BookmarkService> bookmarkServiceProvider, Provider<VallaDorApplication> appProvider,
      Provider<LocationProvider> locationProvider,
      Provider<WebsiteInterface> websiteInterfaceProvider,
      Provider<OfflineResourceService> resourceServiceProvider) {
    this.platformServiceProvider = platformServiceProvider;
    this.couponServiceProvider = couponServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.bookmarkServiceProvider = bookmarkServiceProvider;
    this.appProvider = appProvider;
    this.locationProvider = locationProvider;
    this.websiteInterfaceProvider = websiteInterfaceProvider;
    this.resourceServiceProvider = resourceServiceProvider;
  }

  /**
   * Takes the parameters in the same order as the constructor and forwards all eight providers
   * unchanged.
   */
  public static MembersInjector<DebugActivity> create(
      Provider<PlatformService> platformServiceProvider,
      Provider<CouponService> couponServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<BookmarkService> bookmarkServiceProvider, Provider<VallaDorApplication> appProvider,
      Provider<LocationProvider> locationProvider,
      Provider<WebsiteInterface> websiteInterfaceProvider,
      Provider<OfflineResourceService> resourceServiceProvider) {
    return new DebugActivity_MembersInjector(platformServiceProvider, couponServiceProvider,
        locationServiceProvider, bookmarkServiceProvider, appProvider, locationProvider,
        websiteInterfaceProvider, resourceServiceProvider);
  }

  @Override
  public void injectMembers(DebugActivity instance) {
    // Assignments follow the field declaration order in DebugActivity, and each provider's get
    // runs once per call, so injecting the same activity again reassigns every field with whatever
    // the providers return at that moment.
    injectPlatformService(instance, platformServiceProvider.get());
    injectCouponService(instance, couponServiceProvider.get());
    injectLocationService(instance, locationServiceProvider.get());
    injectBookmarkService(instance, bookmarkServiceProvider.get());
    injectApp(instance, appProvider.get());
    injectLocationProvider(instance, locationProvider.get());
    injectWebsiteInterface(instance, websiteInterfaceProvider.get());
    injectResourceService(instance, resourceServiceProvider.get());
  }

  public static void injectPlatformService(DebugActivity instance,
      PlatformService platformService) {
    // A plain field write with no null check; these static helpers also let one field be set on
    // its own, outside injectMembers.
    instance.platformService = platformService;
  }

  public static void injectCouponService(DebugActivity instance, CouponService couponService) {
    instance.couponService = couponService;
  }

  public static void injectLocationService(DebugActivity instance,
      LocationService locationService) {
    instance.locationService = locationService;
  }

  public static void injectBookmarkService(DebugActivity instance,
      BookmarkService bookmarkService) {
    instance.bookmarkService = bookmarkService;
  }

  public static void injectApp(DebugActivity instance, VallaDorApplication app) {
    instance.app = app;
  }

  public static void injectLocationProvider(DebugActivity instance,
      LocationProvider locationProvider) {
    instance.locationProvider = locationProvider;
  }

  public static void injectWebsiteInterface(DebugActivity instance,
      WebsiteInterface websiteInterface) {
    instance.websiteInterface = websiteInterface;
  }

  public static void injectResourceService(DebugActivity instance,
      OfflineResourceService resourceService) {
    // This is the last of the eight assignments. DebugActivity's offline-resource button reads
    // this field when clicked, so the field must be set before that.
    instance.resourceService = resourceService;
  }
}
