/*
 * Builds the app's dependency graph with Dagger and fills the fields of the application object and
 * of the listed activities. A caller passes a VallaDorModule to the Builder. build() hands it to
 * VallaDorComponentImpl, whose constructor runs initialize() once to wire every Provider field
 * from the module's factories and the other classes' factories. Providers wrapped in DoubleCheck
 * create their object on the first get() and return that same object afterwards, so the EventBus,
 * Configuration, DaoMaster and similar objects are shared by all injections. Objects built by the
 * private helper methods or by unwrapped providers are made anew on each call. Apart from the
 * empty ScannerActivity overload, each inject overload hands its argument to a matching injectX
 * method, which sets values through that type's MembersInjector.
 */
package de.vallador.app;

import android.app.Application;
import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.app.VallaDorApplication_MembersInjector;
import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.backend.ApiBuilder_Factory;
import de.vallador.app.bookmark.BookmarkService;
import de.vallador.app.coupon.CouponService;
import de.vallador.app.coupon.CouponService_Factory;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.location.LocationProvider;
import de.vallador.app.location.LocationService;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.offline.OfflineResourceService_Factory;
import de.vallador.app.onboarding.OnBoardingActivity;
import de.vallador.app.onboarding.OnBoardingActivity_MembersInjector;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.platform.PlatformService_Factory;
import de.vallador.app.platform.PlatformService_PlatformPreferences_Factory;
import de.vallador.app.preferences.LocalPrefs;
import de.vallador.app.preferences.LocalPrefs_Factory;
import de.vallador.app.preferences.RemotePreferenceService;
import de.vallador.app.scanner.ScannerActivity;
import de.vallador.app.scanner.ScannerService;
import de.vallador.app.sync.SyncAdapter;
import de.vallador.app.sync.SyncAdapter_Factory;
import de.vallador.app.sync.SyncAdapter_SyncPreferences_Factory;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot_Factory;
import de.vallador.app.user.UserContextService;
import de.vallador.app.user.UserContextService_Factory;
import de.vallador.app.user.UserContextService_UserContextPreferences_Factory;
import de.vallador.app.website.WebsiteActivity;
import de.vallador.app.website.WebsiteActivity_MembersInjector;
import de.vallador.app.website.WebsiteInterface;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.EventBus;

public final class DaggerVallaDorComponent {

  private DaggerVallaDorComponent() {}

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until vallaDorModule(...) is called; build() refuses to run without it.
     */
    private VallaDorModule vallaDorModule;

    private Builder() {}

    /**
     * A null argument fails here through checkNotNull rather than later in build(); calling this
     * twice keeps the second module.
     */
    public Builder vallaDorModule(VallaDorModule vallaDorModule) {
      this.vallaDorModule = Preconditions.checkNotNull(vallaDorModule);
      return this;
    }

    public VallaDorComponent build() {
      // There is no default module. build() throws if vallaDorModule was never set.
      Preconditions.checkBuilderRequirement(vallaDorModule, VallaDorModule.class);
      return new VallaDorComponentImpl(vallaDorModule);
    }
  }

  /**
   * All Provider fields are assigned in the constructor through initialize(), so they are non-null
   * before any inject call can reach them.
   */
  private static final class VallaDorComponentImpl implements VallaDorComponent {
    private final VallaDorComponentImpl vallaDorComponentImpl = this;

    private Provider<DaoMaster> daoMasterProvider;

    private Provider<BookmarkService> bookmarkServiceProvider;

    private Provider<Context> contextProvider;

    private Provider<EventBus> eventBusProvider;

    private Provider userContextPreferencesProvider;

    private Provider<Application> applicationProvider;

    private Provider<AppPreferences> getPreferencesProvider;

    private Provider<VallaDorApplication> cbAppProvider;

    private Provider<CustomUrbanAirshipAutopilot> customUrbanAirshipAutopilotProvider;

    private Provider<UserContextService> userContextServiceProvider;

    private Provider<ApiBuilder> apiBuilderProvider;

    private Provider<CouponService> couponServiceProvider;

    private Provider<Configuration> configurationProvider;

    private Provider<SyncAdapter.SyncPreferences> syncPreferencesProvider;

    private Provider<OfflineResourceService> offlineResourceServiceProvider;

    private Provider<RemotePreferenceService> preferenceServiceProvider;

    private Provider platformPreferencesProvider;

    private Provider<PlatformService> platformServiceProvider;

    private Provider<SyncAdapter> syncAdapterProvider;

    private Provider<LocalPrefs> localPrefsProvider;

    /**
     * Kept after construction because helpers such as context() and the injectX methods call the
     * module's factories directly, not through a provider.
     */
    private final VallaDorModule vallaDorModule;

    private VallaDorComponentImpl(VallaDorModule vallaDorModuleParam) {
      this.vallaDorModule = vallaDorModuleParam;
      initialize(vallaDorModuleParam);

    }

    /**
     * Calls the module's cbApp and context factory methods on every call instead of using
     * contextProvider, so nothing here is cached.
     */
    private Context context() {
      return VallaDorModule_ContextFactory.context(vallaDorModule, VallaDorModule_CbAppFactory.cbApp(vallaDorModule));
    }

    /**
     * A new LocationProvider per call: DebugActivity and each WebsiteInterface get separate
     * instances.
     */
    private LocationProvider locationProvider() {
      return new LocationProvider(context());
    }

    /**
     * Mixes shared objects (EventBus and Configuration from memoized providers) with fresh ones
     * (the context and a new LocationProvider).
     */
    private WebsiteInterface websiteInterface() {
      return new WebsiteInterface(context(), eventBusProvider.get(), configurationProvider.get(), locationProvider());
    }

    private ScannerService scannerService() {
      return new ScannerService(apiBuilderProvider.get());
    }

    /**
     * Builds a new UserContextService on each call, with the same inputs as
     * userContextServiceProvider. Because those inputs are memoized, separate instances still
     * share one DaoMaster, EventBus, SyncPreferences and autopilot.
     */
    private UserContextService userContextService() {
      return UserContextService_Factory.newInstance(userContextPreferencesProvider.get(), eventBusProvider.get(), daoMasterProvider.get(), syncPreferencesProvider.get(), customUrbanAirshipAutopilotProvider.get());
    }

    /**
     * Each call also builds its own UserContextService through userContextService(), separate from
     * any other the caller receives.
     */
    private CouponService couponService() {
      return new CouponService(daoMasterProvider.get(), apiBuilderProvider.get(), userContextService());
    }

    /**
     * Like couponService(), this builds a fresh UserContextService. For example, injecting a
     * DebugActivity creates two of them: one inside the CouponService and one inside the
     * LocationService.
     */
    private LocationService locationService() {
      return new LocationService(daoMasterProvider.get(), apiBuilderProvider.get(), userContextService());
    }

    /**
     * Wraps a fresh UserContextService, distinct from the one injectVallaDorApplication sets
     * directly.
     */
    private VallaDorApplication.ObjectInitializer objectInitializer() {
      return new VallaDorApplication.ObjectInitializer(userContextService());
    }

    /**
     * Each Factory.create call captures the Provider objects passed to it at that moment, so a
     * provider must be assigned before any line that passes it on, or a null is captured. For
     * example, apiBuilderProvider needs configurationProvider, cbAppProvider,
     * customUrbanAirshipAutopilotProvider and userContextServiceProvider, which are all set
     * earlier.
     */
    private void initialize(final VallaDorModule vallaDorModuleParam) {
      this.eventBusProvider = DoubleCheck.provider(VallaDorModule_EventBusFactory.create(vallaDorModuleParam));
      // The inline assignment sets cbAppProvider while building contextProvider's arguments, so it
      // exists for the later getPreferences and ApiBuilder lines. Neither provider is wrapped, so
      // each get() calls the module again.
      this.contextProvider = VallaDorModule_ContextFactory.create(vallaDorModuleParam, this.cbAppProvider = VallaDorModule_CbAppFactory.create(vallaDorModuleParam));
      this.configurationProvider = DoubleCheck.provider(VallaDorModule_ConfigurationFactory.create(vallaDorModuleParam, contextProvider));
      this.userContextPreferencesProvider = DoubleCheck.provider(UserContextService_UserContextPreferences_Factory.create(contextProvider));
      this.daoMasterProvider = DoubleCheck.provider(VallaDorModule_DaoMasterFactory.create(vallaDorModuleParam, contextProvider));
      this.syncPreferencesProvider = DoubleCheck.provider(SyncAdapter_SyncPreferences_Factory.create(contextProvider));
      this.applicationProvider = VallaDorModule_ApplicationFactory.create(vallaDorModuleParam);
      this.getPreferencesProvider = DoubleCheck.provider(VallaDorModule_GetPreferencesFactory.create(vallaDorModuleParam, cbAppProvider));
      this.customUrbanAirshipAutopilotProvider = DoubleCheck.provider(CustomUrbanAirshipAutopilot_Factory.create(applicationProvider, getPreferencesProvider));
      // Not wrapped in DoubleCheck, so every get() by ApiBuilder, PlatformService, SyncAdapter,
      // the preference service or the bookmark service goes back to the factory instead of
      // returning a cached instance.
      this.userContextServiceProvider = UserContextService_Factory.create(userContextPreferencesProvider, eventBusProvider, daoMasterProvider, syncPreferencesProvider, customUrbanAirshipAutopilotProvider);
      this.apiBuilderProvider = DoubleCheck.provider(ApiBuilder_Factory.create(configurationProvider, userContextServiceProvider, cbAppProvider, customUrbanAirshipAutopilotProvider));
      // Also unwrapped. Its only consumer is the SyncAdapter factory below.
      this.couponServiceProvider = CouponService_Factory.create(daoMasterProvider, apiBuilderProvider, userContextServiceProvider);
      this.offlineResourceServiceProvider = DoubleCheck.provider(OfflineResourceService_Factory.create(contextProvider, daoMasterProvider, eventBusProvider));
      this.preferenceServiceProvider = DoubleCheck.provider(VallaDorModule_PreferenceServiceFactory.create(vallaDorModuleParam, apiBuilderProvider, configurationProvider, userContextServiceProvider, customUrbanAirshipAutopilotProvider));
      this.platformPreferencesProvider = DoubleCheck.provider(PlatformService_PlatformPreferences_Factory.create(contextProvider));
      this.platformServiceProvider = DoubleCheck.provider(PlatformService_Factory.create(platformPreferencesProvider, configurationProvider, eventBusProvider, apiBuilderProvider, userContextServiceProvider, customUrbanAirshipAutopilotProvider));
      // Assigned near the end because it takes eight providers, all of which must already be set.
      // Being memoized, every injection that asks for it shares one SyncAdapter.
      this.syncAdapterProvider = DoubleCheck.provider(SyncAdapter_Factory.create(contextProvider, couponServiceProvider, userContextServiceProvider, offlineResourceServiceProvider, configurationProvider, syncPreferencesProvider, preferenceServiceProvider, platformServiceProvider));
      this.localPrefsProvider = DoubleCheck.provider(LocalPrefs_Factory.create(applicationProvider));
      this.bookmarkServiceProvider = DoubleCheck.provider(VallaDorModule_BookmarkServiceFactory.create(vallaDorModuleParam, daoMasterProvider, apiBuilderProvider, contextProvider, userContextServiceProvider));
    }

    @Override
    public void inject(ScannerActivity activity) {
    }

    @Override
    public void inject(WebsiteActivity activity) {
      injectWebsiteActivity(activity);
    }

    @Override
    public void inject(SetupActivity activity) {
      injectSetupActivity(activity);
    }

    @Override
    public void inject(StartActivity activity) {
      injectStartActivity(activity);
    }

    @Override
    public void inject(OnBoardingActivity activity) {
      injectOnBoardingActivity(activity);
    }

    @Override
    public void inject(DebugActivity activity) {
      injectDebugActivity(activity);
    }

    @Override
    public void inject(ConfigActivity activity) {
      injectConfigActivity(activity);
    }

    @Override
    public void inject(OfflineModeActivity activity) {
      injectOfflineModeActivity(activity);
    }

    @Override
    public void inject(CouponDetailActivity activity) {
      injectCouponDetailActivity(activity);
    }

    @Override
    public void inject(VallaDorApplication app) {
      injectVallaDorApplication(app);
    }

    /**
     * WebsiteActivity receives fresh WebsiteInterface, ScannerService and UserContextService
     * objects, plus the shared EventBus, Configuration, SyncAdapter and autopilot. The app object
     * comes straight from the module.
     */
    private WebsiteActivity injectWebsiteActivity(WebsiteActivity instance) {
      WebsiteActivity_MembersInjector.injectEventBus(instance, eventBusProvider.get());
      WebsiteActivity_MembersInjector.injectWebsiteInterface(instance, websiteInterface());
      WebsiteActivity_MembersInjector.injectScannerService(instance, scannerService());
      WebsiteActivity_MembersInjector.injectUserContextService(instance, userContextService());
      WebsiteActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
      WebsiteActivity_MembersInjector.injectApp(instance, VallaDorModule_CbAppFactory.cbApp(vallaDorModule));
      WebsiteActivity_MembersInjector.injectSyncAdapter(instance, syncAdapterProvider.get());
      WebsiteActivity_MembersInjector.injectUrbanAirshipAutopilot(instance, customUrbanAirshipAutopilotProvider.get());
      return instance;
    }

    private SetupActivity injectSetupActivity(SetupActivity instance) {
      SetupActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
      return instance;
    }

    /**
     * All three values come from memoized providers, so repeated injections see the same
     * PlatformService and LocalPrefs.
     */
    private StartActivity injectStartActivity(StartActivity instance) {
      StartActivity_MembersInjector.injectPlatformService(instance, platformServiceProvider.get());
      StartActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
      StartActivity_MembersInjector.injectPrefs(instance, localPrefsProvider.get());
      return instance;
    }

    private OnBoardingActivity injectOnBoardingActivity(OnBoardingActivity instance) {
      OnBoardingActivity_MembersInjector.injectPrefs(instance, localPrefsProvider.get());
      OnBoardingActivity_MembersInjector.injectPlatformService(instance, platformServiceProvider.get());
      return instance;
    }

    /**
     * This injector creates the most fresh objects: a CouponService and a LocationService, each
     * with its own UserContextService, and a LocationProvider. A WebsiteInterface built here gets
     * yet another LocationProvider.
     */
    private DebugActivity injectDebugActivity(DebugActivity instance) {
      DebugActivity_MembersInjector.injectPlatformService(instance, platformServiceProvider.get());
      DebugActivity_MembersInjector.injectCouponService(instance, couponService());
      DebugActivity_MembersInjector.injectLocationService(instance, locationService());
      DebugActivity_MembersInjector.injectBookmarkService(instance, bookmarkServiceProvider.get());
      DebugActivity_MembersInjector.injectApp(instance, VallaDorModule_CbAppFactory.cbApp(vallaDorModule));
      DebugActivity_MembersInjector.injectLocationProvider(instance, locationProvider());
      DebugActivity_MembersInjector.injectWebsiteInterface(instance, websiteInterface());
      DebugActivity_MembersInjector.injectResourceService(instance, offlineResourceServiceProvider.get());
      return instance;
    }

    private ConfigActivity injectConfigActivity(ConfigActivity instance) {
      ConfigActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
      return instance;
    }

    /**
     * The activity gets two different UserContextService instances: the one set directly and the
     * one inside its new CouponService.
     */
    private OfflineModeActivity injectOfflineModeActivity(OfflineModeActivity instance) {
      OfflineModeActivity_MembersInjector.injectPlatformService(instance, platformServiceProvider.get());
      OfflineModeActivity_MembersInjector.injectUserContextService(instance, userContextService());
      OfflineModeActivity_MembersInjector.injectCouponService(instance, couponService());
      OfflineModeActivity_MembersInjector.injectEventBus(instance, eventBusProvider.get());
      return instance;
    }

    private CouponDetailActivity injectCouponDetailActivity(CouponDetailActivity instance) {
      CouponDetailActivity_MembersInjector.injectCouponService(instance, couponService());
      CouponDetailActivity_MembersInjector.injectResourceService(instance, offlineResourceServiceProvider.get());
      CouponDetailActivity_MembersInjector.injectPlatformService(instance, platformServiceProvider.get());
      CouponDetailActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
      CouponDetailActivity_MembersInjector.injectEventBus(instance, eventBusProvider.get());
      return instance;
    }

    /**
     * The values are set in this order. The ObjectInitializer and the directly set
     * UserContextService hold separate instances, while the OfflineResourceService, Configuration,
     * EventBus, AppPreferences, autopilot and PlatformService are shared with the rest of the
     * component.
     */
    private VallaDorApplication injectVallaDorApplication(VallaDorApplication instance) {
      VallaDorApplication_MembersInjector.injectObjectInitializer(instance, objectInitializer());
      VallaDorApplication_MembersInjector.injectResourceService(instance, offlineResourceServiceProvider.get());
      VallaDorApplication_MembersInjector.injectConfiguration(instance, configurationProvider.get());
      VallaDorApplication_MembersInjector.injectEventBus(instance, eventBusProvider.get());
      VallaDorApplication_MembersInjector.injectPreferences(instance, getPreferencesProvider.get());
      VallaDorApplication_MembersInjector.injectUserContextService(instance, userContextService());
      VallaDorApplication_MembersInjector.injectUrbanAirshipAutopilot(instance, customUrbanAirshipAutopilotProvider.get());
      VallaDorApplication_MembersInjector.injectPlatformService(instance, platformServiceProvider.get());
      return instance;
    }
  }
}
