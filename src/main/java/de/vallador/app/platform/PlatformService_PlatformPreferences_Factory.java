/*
 * Builds PlatformService.PlatformPreferences from a Context provider: get asks the provider for a
 * Context on each call and passes it to newInstance, which calls the constructor directly.
 */
package de.vallador.app.platform;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlatformService_PlatformPreferences_Factory implements Factory<PlatformService.PlatformPreferences> {
  private final Provider<Context> contextProvider;

  public PlatformService_PlatformPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlatformService.PlatformPreferences get() {
    return newInstance(contextProvider.get());
  }

  public static PlatformService_PlatformPreferences_Factory create(Provider<Context> contextProvider) {
    return new PlatformService_PlatformPreferences_Factory(contextProvider);
  }

  public static PlatformService.PlatformPreferences newInstance(Context context) {
    // The constructor asserts that the context is non-null, but only after handing it to the Tray
    // superclass.
    return new PlatformService.PlatformPreferences(context);
  }
}
