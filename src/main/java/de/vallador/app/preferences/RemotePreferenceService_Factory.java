/*
 * Dagger factory for RemotePreferenceService that holds one provider per constructor argument.
 * get() pulls the API, user-context service, application and autopilot from their providers at
 * call time and passes them in constructor order to newInstance, which constructs a new service
 * each time. create() only stores the providers, so nothing is resolved until get() is called.
 */
package de.vallador.app.preferences;

import dagger.internal.Factory;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;

import javax.inject.Provider;

public final class RemotePreferenceService_Factory implements Factory<RemotePreferenceService> {
  private final Provider<PreferencesApi> apiProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<VallaDorApplication> applicationProvider;

  private final Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider;

  public RemotePreferenceService_Factory(
      Provider<PreferencesApi> apiProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<VallaDorApplication> applicationProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    this.apiProvider = apiProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.applicationProvider = applicationProvider;
    this.urbanAirshipAutopilotProvider = urbanAirshipAutopilotProvider;
  }

  @Override
  public RemotePreferenceService get() {
    // Providers are resolved in argument order; if one of them throws, construction stops before
    // any service exists.
    return newInstance(
        apiProvider.get(),
        userContextServiceProvider.get(),
        applicationProvider.get(),
        urbanAirshipAutopilotProvider.get());
  }

  public static RemotePreferenceService_Factory create(
      Provider<PreferencesApi> apiProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<VallaDorApplication> applicationProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    return new RemotePreferenceService_Factory(
        apiProvider,
        userContextServiceProvider,
        applicationProvider,
        urbanAirshipAutopilotProvider);
  }

  public static RemotePreferenceService newInstance(
      PreferencesApi api,
      UserContextService userContextService,
      VallaDorApplication application,
      CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    // Argument order must match the RemotePreferenceService constructor: api, user-context
    // service, application, autopilot.
    return new RemotePreferenceService(
        api, userContextService, application, urbanAirshipAutopilot);
  }
}
