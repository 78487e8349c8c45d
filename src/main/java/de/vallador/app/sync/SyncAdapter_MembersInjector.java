/*
 * Sets SyncAdapter's field-injected platformService on an existing instance, either from a stored
 * provider through injectMembers or directly through the static injectPlatformService that
 * SyncAdapter_Factory calls.
 */
package de.vallador.app.sync;

import dagger.MembersInjector;

import de.vallador.app.platform.PlatformService;

import javax.inject.Provider;

public final class SyncAdapter_MembersInjector implements MembersInjector<SyncAdapter> {
  private final Provider<PlatformService> platformServiceProvider;

  public SyncAdapter_MembersInjector(Provider<PlatformService> platformServiceProvider) {
    this.platformServiceProvider = platformServiceProvider;
  }

  public static MembersInjector<SyncAdapter> create(
      Provider<PlatformService> platformServiceProvider) {
    return new SyncAdapter_MembersInjector(platformServiceProvider);
  }

  @Override
  public void injectMembers(SyncAdapter instance) {
    injectPlatformService(instance, platformServiceProvider.get());
  }

  public static void injectPlatformService(SyncAdapter instance, PlatformService platformService) {
    // Writes the package-private field directly, which works only because this class is in
    // SyncAdapter's package.
    instance.platformService = platformService;
  }
}
