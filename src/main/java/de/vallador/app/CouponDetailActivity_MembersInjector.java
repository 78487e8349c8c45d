/*
 * Fills the five injected fields of CouponDetailActivity from providers held since construction.
 * injectMembers asks each provider for a value on every call and passes it to the matching static
 * setter, which writes the field directly. The static setters can also be called alone to set a
 * single field. Injection has to happen before the activity's onCreate, which reads couponService
 * and eventBus immediately.
 */
package de.vallador.app;

import dagger.MembersInjector;

import de.vallador.app.coupon.CouponService;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.ralsalia.android.common.Configuration;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

public final class CouponDetailActivity_MembersInjector implements MembersInjector<CouponDetailActivity> {
  private final Provider<CouponService> couponServiceProvider;

  private final Provider<OfflineResourceService> resourceServiceProvider;

  private final Provider<PlatformService> platformServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<EventBus> eventBusProvider;

  public CouponDetailActivity_MembersInjector(
      Provider<CouponService> couponServiceProvider,
      Provider<OfflineResourceService> resourceServiceProvider,
      Provider<PlatformService> platformServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<EventBus> eventBusProvider) {
    this.couponServiceProvider = couponServiceProvider;
    this.resourceServiceProvider = resourceServiceProvider;
    this.platformServiceProvider = platformServiceProvider;
    this.configurationProvider = configurationProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<CouponDetailActivity> create(
      Provider<CouponService> couponServiceProvider,
      Provider<OfflineResourceService> resourceServiceProvider,
      Provider<PlatformService> platformServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<EventBus> eventBusProvider) {
    return new CouponDetailActivity_MembersInjector(couponServiceProvider, resourceServiceProvider, platformServiceProvider, configurationProvider, eventBusProvider);
  }

  /**
   * Providers are called in field order, and a null value is written as is, with no check here.
   */
  @Override
  public void injectMembers(CouponDetailActivity instance) {
    injectCouponService(instance, couponServiceProvider.get());
    injectResourceService(instance, resourceServiceProvider.get());
    injectPlatformService(instance, platformServiceProvider.get());
    injectConfiguration(instance, configurationProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  /**
   * The setters write package-visible fields directly, which requires this class to sit in the
   * activity's package.
   */
  public static void injectCouponService(CouponDetailActivity instance,
      CouponService couponService) {
    instance.couponService = couponService;
  }

  public static void injectResourceService(CouponDetailActivity instance,
      OfflineResourceService resourceService) {
    instance.resourceService = resourceService;
  }

  public static void injectPlatformService(CouponDetailActivity instance,
      PlatformService platformService) {
    instance.platformService = platformService;
  }

  public static void injectConfiguration(CouponDetailActivity instance,
      Configuration configuration) {
    instance.configuration = configuration;
  }

  public static void injectEventBus(CouponDetailActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
