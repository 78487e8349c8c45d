/*
 * Fills the configuration field of a SetupActivity from a Dagger provider, fetching a value from
 * it on each injectMembers call.
 */
package de.vallador.app;

import dagger.MembersInjector;

import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

public final class SetupActivity_MembersInjector implements MembersInjector<SetupActivity> {
  private final Provider<Configuration> configurationProvider;

  public SetupActivity_MembersInjector(Provider<Configuration> configurationProvider) {
    this.configurationProvider = configurationProvider;
  }

  public static MembersInjector<SetupActivity> create(Provider<Configuration> configurationProvider) {
    return new SetupActivity_MembersInjector(configurationProvider);
  }

  @Override
  public void injectMembers(SetupActivity instance) {
    injectConfiguration(instance, configurationProvider.get());
  }

  /**
   * It is static, so the field can be set without an injector instance, and it assigns the
   * package-visible field directly.
   */
  public static void injectConfiguration(SetupActivity instance, Configuration configuration) {
    instance.configuration = configuration;
  }
}
