/*
 * Dagger factory for the nested SyncPreferences store: get() reads a Context from its provider and
 * constructs a new SyncPreferences with it, create() only stores the provider, and newInstance()
 * builds directly.
 */
package de.vallador.app.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncAdapter_SyncPreferences_Factory implements Factory<SyncAdapter.SyncPreferences> {
  private final Provider<Context> contextProvider;

  public SyncAdapter_SyncPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SyncAdapter.SyncPreferences get() {
    return newInstance(contextProvider.get());
  }

  public static SyncAdapter_SyncPreferences_Factory create(Provider<Context> contextProvider) {
    return new SyncAdapter_SyncPreferences_Factory(contextProvider);
  }

  public static SyncAdapter.SyncPreferences newInstance(Context context) {
    // Each call creates a new preferences object over the same "sync" store.
    return new SyncAdapter.SyncPreferences(context);
  }
}
