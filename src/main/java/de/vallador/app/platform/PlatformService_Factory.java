/*
 * Builds PlatformService instances for Dagger. It holds one provider per constructor argument, and
 * get asks each provider for a value and passes the values, in constructor order, to newInstance.
 * create is the static entry point that wraps the providers, and newInstance can also be called
 * directly with ready values.
 */
package de.vallador.app.platform;

import dagger.internal.Factory;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class PlatformService_Factory implements Factory<PlatformService> {
  /**
   * Typed with the nested PlatformPreferences class, while newInstance below receives it as
   * Object.
   */
  private final Provider<PlatformService.PlatformPreferences> preferencesProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<ApiBuilder> platformApiProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider;

  public PlatformService_Factory(Provider<PlatformService.PlatformPreferences> preferencesProvider,
      Provider<Configuration> configurationProvider, Provider<EventBus> eventBusProvider,
      Provider<ApiBuilder> platformApiProvider, Provider<UserContextService> userContextServiceProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    this.preferencesProvider = preferencesProvider;
    this.configurationProvider = configurationProvider;
    this.eventBusProvider = eventBusProvider;
    this.platformApiProvider = platformApiProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.urbanAirshipAutopilotProvider = urbanAirshipAutopilotProvider;
  }

  @Override
  public PlatformService get() {
    // Every call to get asks all six providers again and builds a new PlatformService.
    return newInstance(
        preferencesProvider.get(),
        configurationProvider.get(),
        eventBusProvider.get(),
        platformApiProvider.get(),
        userContextServiceProvider.get(),
        urbanAirshipAutopilotProvider.get());
  }

  public static PlatformService_Factory create(Provider<PlatformService.PlatformPreferences> preferencesProvider,
      Provider<Configuration> configurationProvider, Provider<EventBus> eventBusProvider,
      Provider<ApiBuilder> platformApiProvider, Provider<UserContextService> userContextServiceProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    return new PlatformService_Factory(preferencesProvider, configurationProvider, eventBusProvider, platformApiProvider, userContextServiceProvider, urbanAirshipAutopilotProvider);
  }

  /**
   * The preferences parameter is declared as Object so that callers outside this package, which
   * cannot name the package-private PlatformPreferences type, can still pass it; the cast throws
   * ClassCastException for any other type.
   */
  public static PlatformService newInstance(Object preferences, Configuration configuration,
      EventBus eventBus, ApiBuilder platformApi, UserContextService userContextService,
      CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    return new PlatformService((PlatformService.PlatformPreferences) preferences, configuration, eventBus, platformApi, userContextService, urbanAirshipAutopilot);
  }
}
