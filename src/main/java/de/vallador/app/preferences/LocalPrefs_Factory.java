/*
 * Dagger factory that builds a LocalPrefs from the Application its provider supplies: get() reads
 * the provider on each call and constructs a new instance, create() only stores the provider, and
 * newInstance() constructs directly without one.
 */
package de.vallador.app.preferences;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalPrefs_Factory implements Factory<LocalPrefs> {
  private final Provider<Application> applicationProvider;

  public LocalPrefs_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocalPrefs get() {
    // The provider is read anew on every call, and newInstance always constructs, so each get()
    // returns a distinct LocalPrefs.
    return newInstance(applicationProvider.get());
  }

  public static LocalPrefs_Factory create(Provider<Application> applicationProvider) {
    return new LocalPrefs_Factory(applicationProvider);
  }

  public static LocalPrefs newInstance(Application application) {
    return new LocalPrefs(application);
  }
}
