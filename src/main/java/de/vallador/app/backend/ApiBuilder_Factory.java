/*
 * Supplies ApiBuilder instances for dependency injection, with one provider per constructor
 * argument. Each call to get() asks every provider for a value and passes the values to
 * newInstance, so the factory holds no ApiBuilder of its own; whether instances are shared depends
 * on the providers and the injector. The static create() wires a factory from providers, and
 * newInstance() builds directly from ready values.
 */
package de.vallador.app.backend;

import dagger.internal.Factory;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

public final class ApiBuilder_Factory implements Factory<ApiBuilder> {
  private final Provider<Configuration> configurationProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<VallaDorApplication> applicationProvider;

  private final Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider;

  public ApiBuilder_Factory(Provider<Configuration> configurationProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<VallaDorApplication> applicationProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    this.configurationProvider = configurationProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.applicationProvider = applicationProvider;
    this.urbanAirshipAutopilotProvider = urbanAirshipAutopilotProvider;
  }

  @Override
  public ApiBuilder get() {
    // Provider order must match the constructor: configuration, user context service, application,
    // then autopilot. A null from any provider is rejected by ApiBuilder's Assert.notNull checks.
    return newInstance(configurationProvider.get(), userContextServiceProvider.get(), applicationProvider.get(), urbanAirshipAutopilotProvider.get());
  }

  public static ApiBuilder_Factory create(Provider<Configuration> configurationProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<VallaDorApplication> applicationProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    return new ApiBuilder_Factory(configurationProvider, userContextServiceProvider, applicationProvider, urbanAirshipAutopilotProvider);
  }

  /**
   * Skips the providers entirely, for callers that already hold all four dependencies.
   */
  public static ApiBuilder newInstance(Configuration configuration,
      UserContextService userContextService, VallaDorApplication application,
      CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    return new ApiBuilder(configuration, userContextService, application, urbanAirshipAutopilot);
  }
}
