/*
 * Dagger factory for ObjectInitializer. get() fetches a UserContextService from its provider and
 * passes it to the constructor, while newInstance takes the service directly.
 */
package de.vallador.app.app;

import dagger.internal.Factory;

import de.vallador.app.user.UserContextService;

import javax.inject.Provider;

public final class VallaDorApplication_ObjectInitializer_Factory implements Factory<VallaDorApplication.ObjectInitializer> {
  private final Provider<UserContextService> userContextServiceProvider;

  public VallaDorApplication_ObjectInitializer_Factory(Provider<UserContextService> userContextServiceProvider) {  
    this.userContextServiceProvider = userContextServiceProvider;
  }

  @Override
  public VallaDorApplication.ObjectInitializer get() {  
    // Each call builds a new ObjectInitializer; the provider alone decides whether the
    // UserContextService is shared.
    return newInstance(userContextServiceProvider.get());
  }

  public static VallaDorApplication_ObjectInitializer_Factory create(Provider<UserContextService> userContextServiceProvider) {  
    return new VallaDorApplication_ObjectInitializer_Factory(userContextServiceProvider);
  }

  public static VallaDorApplication.ObjectInitializer newInstance(UserContextService userContextService) {
    return new VallaDorApplication.ObjectInitializer(userContextService);
  }
}
