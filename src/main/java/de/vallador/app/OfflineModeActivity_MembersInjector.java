/*
 * Sets the four injected fields of an OfflineModeActivity from Dagger providers. Each injector
 * stores its providers once, and every injectMembers call asks each provider for a value. Whether
 * activities share instances therefore depends on how the providers were built. The static inject
 * methods each assign a single field and can be used without an injector instance.
 */
package de.vallador.app;

import dagger.MembersInjector;

import de.vallador.app.coupon.CouponService;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.user.UserContextService;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class OfflineModeActivity_MembersInjector implements MembersInjector<OfflineModeActivity> {
  private final Provider<PlatformService> platformServiceProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<CouponService> couponServiceProvider;

  private final Provider<EventBus> eventBusProvider;

  public OfflineModeActivity_MembersInjector(
      Provider<PlatformService> platformServiceProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<CouponService> couponServiceProvider,
      Provider<EventBus> eventBusProvider) {
    this.platformServiceProvider = platformServiceProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.couponServiceProvider = couponServiceProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Gives the same result as calling the constructor with these providers.
   */
  public static MembersInjector<OfflineModeActivity> create(
      Provider<PlatformService> platformServiceProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<CouponService> couponServiceProvider,
      Provider<EventBus> eventBusProvider) {
    return new OfflineModeActivity_MembersInjector(
        platformServiceProvider, userContextServiceProvider, couponServiceProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(OfflineModeActivity instance) {
    // Fields are filled in a fixed order: platform service, user context service, coupon service,
    // then event bus. If a provider throws, the fields after it stay unset.
    injectPlatformService(instance, platformServiceProvider.get());
    injectUserContextService(instance, userContextServiceProvider.get());
    injectCouponService(instance, couponServiceProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  public static void injectPlatformService(
      OfflineModeActivity instance, PlatformService platformService) {
    // Writes the package-visible field directly, which only works because the injector is in the
    // activity's package.
    instance.platformService = platformService;
  }

  public static void injectUserContextService(
      OfflineModeActivity instance, UserContextService userContextService) {
    instance.userContextService = userContextService;
  }

  public static void injectCouponService(
      OfflineModeActivity instance, CouponService couponService) {
    instance.couponService = couponService;
  }

  public static void injectEventBus(OfflineModeActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
