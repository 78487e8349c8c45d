/*
 * Dagger members injector for ConfigActivity. injectMembers asks the provider for a Configuration
 * on each call and assigns it to the activity's package-visible configuration field through the
 * static injectConfiguration.
 */
package de.vallador.app;

import dagger.MembersInjector;

import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

public final class ConfigActivity_MembersInjector implements MembersInjector<ConfigActivity> {
  private final Provider<Configuration> configurationProvider;

  public ConfigActivity_MembersInjector(Provider<Configuration> configurationProvider) {
    this.configurationProvider = configurationProvider;
  }

  public static MembersInjector<ConfigActivity> create(
      Provider<Configuration> configurationProvider) {
    return new ConfigActivity_MembersInjector(configurationProvider);
  }

  @Override
  public void injectMembers(ConfigActivity instance) {
    // A new get() runs for each injection, so the instance received depends on the provider's
    // scope.
    injectConfiguration(instance, configurationProvider.get());
  }

  public static void injectConfiguration(ConfigActivity instance, Configuration configuration) {
    instance.configuration = configuration;
  }
}
