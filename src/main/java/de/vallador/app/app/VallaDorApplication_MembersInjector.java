/*
 * Dagger members injector that fills the eight package-private @Inject fields of
 * VallaDorApplication, each from its own provider. injectMembers resolves the providers one at a
 * time and assigns each result before asking the next. The ObjectInitializer goes first, and
 * building it pulls in a UserContextService, so that service is resolved before any other field is
 * set. The static inject methods each assign one field and can reach it only because this class
 * shares the application's package.
 */
package de.vallador.app.app;

import dagger.MembersInjector;

import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.EventBus;

public final class VallaDorApplication_MembersInjector implements MembersInjector<VallaDorApplication> {
  /**
   * Each provider is asked once per injectMembers call; the component's bindings decide whether it
   * returns a shared or a new instance.
   */
  private final Provider<VallaDorApplication.ObjectInitializer> objectInitializerProvider;

  private final Provider<OfflineResourceService> resourceServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider;

  private final Provider<PlatformService> platformServiceProvider;

  /**
   * Only stores the providers. Nothing is created until injectMembers runs.
   */
  public VallaDorApplication_MembersInjector(
      Provider<VallaDorApplication.ObjectInitializer> objectInitializerProvider,
      Provider<OfflineResourceService> resourceServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<EventBus> eventBusProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider,
      Provider<PlatformService> platformServiceProvider) {
    this.objectInitializerProvider = objectInitializerProvider;
    this.resourceServiceProvider = resourceServiceProvider;
    this.configurationProvider = configurationProvider;
    this.eventBusProvider = eventBusProvider;
    this.preferencesProvider = preferencesProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.urbanAirshipAutopilotProvider = urbanAirshipAutopilotProvider;
    this.platformServiceProvider = platformServiceProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<VallaDorApplication> create(
      Provider<VallaDorApplication.ObjectInitializer> objectInitializerProvider,
      Provider<OfflineResourceService> resourceServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<EventBus> eventBusProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider,
      Provider<PlatformService> platformServiceProvider) {
    return new VallaDorApplication_MembersInjector(
        objectInitializerProvider,
        resourceServiceProvider,
        configurationProvider,
        eventBusProvider,
        preferencesProvider,
        userContextServiceProvider,
        urbanAirshipAutopilotProvider,
        platformServiceProvider);
  }

  @Override
  public void injectMembers(VallaDorApplication instance) {
    // Order matters. The ObjectInitializer's factory fetches a UserContextService while
    // constructing it, so that service exists before resourceService and the remaining fields are
    // resolved.
    injectObjectInitializer(instance, objectInitializerProvider.get());
    injectResourceService(instance, resourceServiceProvider.get());
    injectConfiguration(instance, configurationProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectUserContextService(instance, userContextServiceProvider.get());
    injectUrbanAirshipAutopilot(instance, urbanAirshipAutopilotProvider.get());
    // The last field is set here; onCreate reads platformService only after the whole call has
    // returned.
    injectPlatformService(instance, platformServiceProvider.get());
  }

  /**
   * Static and field-level, so that each assignment can be made without an injector instance;
   * field access needs the same package.
   */
  public static void injectObjectInitializer(
      VallaDorApplication instance,
      VallaDorApplication.ObjectInitializer objectInitializer) {
    instance.objectInitializer = objectInitializer;
  }

  public static void injectResourceService(
      VallaDorApplication instance, OfflineResourceService resourceService) {
    instance.resourceService = resourceService;
  }

  public static void injectConfiguration(
      VallaDorApplication instance, Configuration configuration) {
    instance.configuration = configuration;
  }

  public static void injectEventBus(VallaDorApplication instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectPreferences(
      VallaDorApplication instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectUserContextService(
      VallaDorApplication instance, UserContextService userContextService) {
    instance.userContextService = userContextService;
  }

  public static void injectUrbanAirshipAutopilot(
      VallaDorApplication instance,
      CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    instance.urbanAirshipAutopilot = urbanAirshipAutopilot;
  }

  public static void injectPlatformService(
      VallaDorApplication instance, PlatformService platformService) {
    instance.platformService = platformService;
  }
}
