/*
 * Builds a RemotePreferenceService by calling VallaDorModule.preferenceService with four
 * dependencies taken from providers: the API builder, the configuration, the user context service
 * and the Urban Airship autopilot. get() resolves all four providers on every call, in that order,
 * then invokes the module method, so each call returns whatever the module produces afresh. The
 * static preferenceService method lets callers pass ready values without providers.
 */
package de.vallador.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.preferences.RemotePreferenceService;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

public final class VallaDorModule_PreferenceServiceFactory implements Factory<RemotePreferenceService> {
  private final VallaDorModule module;

  /**
   * There is one provider for each parameter of the module method, and none is resolved until
   * get() runs.
   */
  private final Provider<ApiBuilder> apiBuilderProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider;

  public VallaDorModule_PreferenceServiceFactory(
      VallaDorModule module,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<Configuration> configurationProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    this.module = module;
    this.apiBuilderProvider = apiBuilderProvider;
    this.configurationProvider = configurationProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.urbanAirshipAutopilotProvider = urbanAirshipAutopilotProvider;
  }

  @Override
  public RemotePreferenceService get() {
    // All providers are resolved before the module method runs, so a failing dependency surfaces
    // here rather than at construction.
    return preferenceService(module, apiBuilderProvider.get(), configurationProvider.get(), userContextServiceProvider.get(), urbanAirshipAutopilotProvider.get());
  }

  public static VallaDorModule_PreferenceServiceFactory create(
      VallaDorModule module,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<Configuration> configurationProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    return new VallaDorModule_PreferenceServiceFactory(module, apiBuilderProvider, configurationProvider, userContextServiceProvider, urbanAirshipAutopilotProvider);
  }

  public static RemotePreferenceService preferenceService(VallaDorModule instance,
      ApiBuilder apiBuilder, Configuration configuration, UserContextService userContextService,
      CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    // A null result from the module method becomes a NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.preferenceService(apiBuilder, configuration, userContextService, urbanAirshipAutopilot));
  }
}
