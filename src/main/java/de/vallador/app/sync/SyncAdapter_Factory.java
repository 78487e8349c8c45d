/*
 * Dagger factory for SyncAdapter that combines constructor injection with field injection. get()
 * first builds the adapter through newInstance from the seven constructor providers, then passes
 * it to SyncAdapter_MembersInjector.injectPlatformService, so the returned adapter has all eight
 * dependencies. newInstance on its own skips the field step and leaves platformService null, and
 * create() only stores the providers.
 */
package de.vallador.app.sync;

import android.content.Context;

import dagger.internal.Factory;

import de.vallador.app.coupon.CouponService;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.preferences.RemotePreferenceService;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

public final class SyncAdapter_Factory implements Factory<SyncAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<CouponService> couponServiceProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<OfflineResourceService> offlineResourceServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<SyncAdapter.SyncPreferences> preferencesProvider;

  private final Provider<RemotePreferenceService> preferenceServiceProvider;

  /**
   * The one dependency not passed to the constructor; it is resolved in get() only after the
   * adapter exists.
   */
  private final Provider<PlatformService> platformServiceProvider;

  public SyncAdapter_Factory(
      Provider<Context> contextProvider,
      Provider<CouponService> couponServiceProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<OfflineResourceService> offlineResourceServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<SyncAdapter.SyncPreferences> preferencesProvider,
      Provider<RemotePreferenceService> preferenceServiceProvider,
      Provider<PlatformService> platformServiceProvider) {
    this.contextProvider = contextProvider;
    this.couponServiceProvider = couponServiceProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.offlineResourceServiceProvider = offlineResourceServiceProvider;
    this.configurationProvider = configurationProvider;
    this.preferencesProvider = preferencesProvider;
    this.preferenceServiceProvider = preferenceServiceProvider;
    this.platformServiceProvider = platformServiceProvider;
  }

  @Override
  public SyncAdapter get() {
    // Argument order must match SyncAdapter's constructor: context, coupons, user context, offline
    // resources, configuration, preferences, preference service.
    SyncAdapter instance = newInstance(contextProvider.get(), couponServiceProvider.get(), userContextServiceProvider.get(), offlineResourceServiceProvider.get(), configurationProvider.get(), preferencesProvider.get(), preferenceServiceProvider.get());
    // Field injection has to follow construction; without it platformService stays null and a
    // logged-in sync throws when it reaches the platform update.
    SyncAdapter_MembersInjector.injectPlatformService(instance, platformServiceProvider.get());
    return instance;
  }

  public static SyncAdapter_Factory create(
      Provider<Context> contextProvider,
      Provider<CouponService> couponServiceProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<OfflineResourceService> offlineResourceServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<SyncAdapter.SyncPreferences> preferencesProvider,
      Provider<RemotePreferenceService> preferenceServiceProvider,
      Provider<PlatformService> platformServiceProvider) {
    // Only wraps the eight providers; none of them is resolved until get() runs.
    return new SyncAdapter_Factory(contextProvider, couponServiceProvider, userContextServiceProvider, offlineResourceServiceProvider, configurationProvider, preferencesProvider, preferenceServiceProvider, platformServiceProvider);
  }

  public static SyncAdapter newInstance(
      Context context,
      CouponService couponService,
      UserContextService userContextService,
      OfflineResourceService offlineResourceService,
      Configuration configuration,
      SyncAdapter.SyncPreferences preferences,
      RemotePreferenceService preferenceService) {
    // Builds without the field, so a caller using this method must still set platformService, for
    // example through SyncAdapter_MembersInjector.injectPlatformService.
    return new SyncAdapter(context, couponService, userContextService, offlineResourceService, configuration, preferences, preferenceService);
  }
}
