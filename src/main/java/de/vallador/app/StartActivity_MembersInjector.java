/*
 * Fills the three injected fields of a StartActivity, the platform service, configuration and
 * local prefs, from Dagger providers. The injector keeps one provider per field, and injectMembers
 * asks each for a value every time it runs, in field order. The static inject methods set one
 * field each and work without an injector instance.
 */
package de.vallador.app;

import dagger.MembersInjector;

import de.vallador.app.platform.PlatformService;
import de.vallador.app.preferences.LocalPrefs;
import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

public final class StartActivity_MembersInjector implements MembersInjector<StartActivity> {
  private final Provider<PlatformService> platformServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<LocalPrefs> prefsProvider;

  public StartActivity_MembersInjector(
      Provider<PlatformService> platformServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<LocalPrefs> prefsProvider) {
    this.platformServiceProvider = platformServiceProvider;
    this.configurationProvider = configurationProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Equivalent to the constructor: the three providers are kept as given, and no value is fetched
   * until injectMembers runs.
   */
  public static MembersInjector<StartActivity> create(
      Provider<PlatformService> platformServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<LocalPrefs> prefsProvider) {
    return new StartActivity_MembersInjector(
        platformServiceProvider, configurationProvider, prefsProvider);
  }

  @Override
  public void injectMembers(StartActivity instance) {
    // If a provider throws, the fields after it stay unset.
    injectPlatformService(instance, platformServiceProvider.get());
    injectConfiguration(instance, configurationProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPlatformService(
      StartActivity instance, PlatformService platformService) {
    instance.platformService = platformService;
  }

  public static void injectConfiguration(
      StartActivity instance, Configuration configuration) {
    instance.configuration = configuration;
  }

  public static void injectPrefs(StartActivity instance, LocalPrefs prefs) {
    instance.prefs = prefs;
  }
}
