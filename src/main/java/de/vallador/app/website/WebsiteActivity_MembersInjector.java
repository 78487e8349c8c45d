/*
 * Fills eight dependency fields of a WebsiteActivity after the Android framework has constructed
 * it, because activities do not receive dependencies through a constructor. create wraps one
 * provider per field. injectMembers asks each provider once, in declaration order, and writes each
 * result through its own static inject method. Those methods assign the fields directly, so the
 * fields in WebsiteActivity must be non-final and visible within this package.
 */
package de.vallador.app.website;

import dagger.MembersInjector;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.scanner.ScannerService;
import de.vallador.app.sync.SyncAdapter;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class WebsiteActivity_MembersInjector implements MembersInjector<WebsiteActivity> {
  private final Provider<EventBus> eventBusProvider;

  private final Provider<WebsiteInterface> websiteInterfaceProvider;

  private final Provider<ScannerService> scannerServiceProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<VallaDorApplication> appProvider;

  private final Provider<SyncAdapter> syncAdapterProvider;

  private final Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider;

  /**
   * Providers are only stored here, and nothing is resolved until injectMembers runs.
   */
  public WebsiteActivity_MembersInjector(Provider<EventBus> eventBusProvider,
      Provider<WebsiteInterface> websiteInterfaceProvider,
      Provider<ScannerService> scannerServiceProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<VallaDorApplication> appProvider,
      Provider<SyncAdapter> syncAdapterProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    this.eventBusProvider = eventBusProvider;
    this.websiteInterfaceProvider = websiteInterfaceProvider;
    this.scannerServiceProvider = scannerServiceProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.configurationProvider = configurationProvider;
    this.appProvider = appProvider;
    this.syncAdapterProvider = syncAdapterProvider;
    this.urbanAirshipAutopilotProvider = urbanAirshipAutopilotProvider;
  }

  /**
   * Every call builds a new injector over the same providers; the return type exposes only the
   * MembersInjector interface.
   */
  public static MembersInjector<WebsiteActivity> create(Provider<EventBus> eventBusProvider,
      Provider<WebsiteInterface> websiteInterfaceProvider,
      Provider<ScannerService> scannerServiceProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<VallaDorApplication> appProvider, Provider<SyncAdapter> syncAdapterProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    return new WebsiteActivity_MembersInjector(eventBusProvider, websiteInterfaceProvider, scannerServiceProvider, userContextServiceProvider, configurationProvider, appProvider, syncAdapterProvider, urbanAirshipAutopilotProvider);
  }

  /**
   * Every call asks each provider again. If one provider throws, the fields set before it remain
   * set and the later ones stay untouched.
   */
  @Override
  public void injectMembers(WebsiteActivity instance) {
    injectEventBus(instance, eventBusProvider.get());
    injectWebsiteInterface(instance, websiteInterfaceProvider.get());
    injectScannerService(instance, scannerServiceProvider.get());
    injectUserContextService(instance, userContextServiceProvider.get());
    injectConfiguration(instance, configurationProvider.get());
    injectApp(instance, appProvider.get());
    injectSyncAdapter(instance, syncAdapterProvider.get());
    injectUrbanAirshipAutopilot(instance, urbanAirshipAutopilotProvider.get());
  }

  /**
   * Each static setter can also be used on its own to set one field without asking the other
   * providers.
   */
  public static void injectEventBus(WebsiteActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectWebsiteInterface(WebsiteActivity instance,
      WebsiteInterface websiteInterface) {
    instance.websiteInterface = websiteInterface;
  }

  public static void injectScannerService(WebsiteActivity instance,
      ScannerService scannerService) {
    instance.scannerService = scannerService;
  }

  public static void injectUserContextService(WebsiteActivity instance,
      UserContextService userContextService) {
    instance.userContextService = userContextService;
  }

  public static void injectConfiguration(WebsiteActivity instance,
      Configuration configuration) {
    instance.configuration = configuration;
  }

  public static void injectApp(WebsiteActivity instance,
      VallaDorApplication app) {
    instance.app = app;
  }

  public static void injectSyncAdapter(WebsiteActivity instance,
      SyncAdapter syncAdapter) {
    instance.syncAdapter = syncAdapter;
  }

  public static void injectUrbanAirshipAutopilot(WebsiteActivity instance,
      CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    instance.urbanAirshipAutopilot = urbanAirshipAutopilot;
  }
}
