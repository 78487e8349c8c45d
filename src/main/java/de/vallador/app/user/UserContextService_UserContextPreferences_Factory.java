/*
 * Creates UserContextPreferences for Dagger from a Context provider. get() takes a Context and
 * calls newInstance, which runs the constructor that opens the usercontext Tray module. Each call
 * creates a new preferences object over that same module.
 */
package de.vallador.app.user;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserContextService_UserContextPreferences_Factory implements Factory<UserContextService.UserContextPreferences> {
  private final Provider<Context> contextProvider;

  public UserContextService_UserContextPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserContextService.UserContextPreferences get() {
    return newInstance(contextProvider.get());
  }

  public static UserContextService_UserContextPreferences_Factory create(
      Provider<Context> contextProvider) {
    return new UserContextService_UserContextPreferences_Factory(contextProvider);
  }

  public static UserContextService.UserContextPreferences newInstance(Context context) {
    return new UserContextService.UserContextPreferences(context);
  }
}
