/*
 * Builds a CustomUrbanAirshipAutopilot from an Application and AppPreferences for Dagger. create
 * stores one provider for each constructor argument. Each get() asks both providers and passes
 * their values to newInstance, which calls the constructor.
 */
package de.vallador.app.tracking;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.grandcentrix.tray.AppPreferences;

public final class CustomUrbanAirshipAutopilot_Factory implements Factory<CustomUrbanAirshipAutopilot> {
  private final Provider<Application> applicationProvider;

  private final Provider<AppPreferences> preferencesProvider;

  public CustomUrbanAirshipAutopilot_Factory(Provider<Application> applicationProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public CustomUrbanAirshipAutopilot get() {
    return newInstance(applicationProvider.get(), preferencesProvider.get());
  }

  public static CustomUrbanAirshipAutopilot_Factory create(
      Provider<Application> applicationProvider, Provider<AppPreferences> preferencesProvider) {
    return new CustomUrbanAirshipAutopilot_Factory(applicationProvider, preferencesProvider);
  }

  /**
   * get() uses this static path, and callers that already hold both dependencies can use it too;
   * every call constructs a new autopilot.
   */
  public static CustomUrbanAirshipAutopilot newInstance(Application application,
      AppPreferences preferences) {
    return new CustomUrbanAirshipAutopilot(application, preferences);
  }
}
