/*
 * Builds LocationService objects for Dagger injection from three providers, one per constructor
 * parameter. Each get() asks every provider for a current value and constructs a new
 * LocationService, because the factory keeps no instance itself. create wraps the providers in a
 * factory, and newInstance builds a service directly from values the caller already has.
 */
package de.vallador.app.location;

import dagger.internal.Factory;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.user.UserContextService;

import javax.inject.Provider;

public final class LocationService_Factory implements Factory<LocationService> {
  private final Provider<DaoMaster> daoMasterProvider;
  private final Provider<ApiBuilder> apiBuilderProvider;
  private final Provider<UserContextService> userContextServiceProvider;

  public LocationService_Factory(
      Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<UserContextService> userContextServiceProvider) {  
    this.daoMasterProvider = daoMasterProvider;
    this.apiBuilderProvider = apiBuilderProvider;
    this.userContextServiceProvider = userContextServiceProvider;
  }

  @Override
  public LocationService get() {  
    // Providers are read in constructor order, and a provider that returns null passes that null
    // through, since LocationService's constructor does not check its arguments.
    return newInstance(daoMasterProvider.get(), apiBuilderProvider.get(), userContextServiceProvider.get());
  }

  public static LocationService_Factory create(
      Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<UserContextService> userContextServiceProvider) {  
    return new LocationService_Factory(daoMasterProvider, apiBuilderProvider, userContextServiceProvider);
  }

  public static LocationService newInstance(DaoMaster daoMaster, ApiBuilder apiBuilder, UserContextService userContextService) {  
    return new LocationService(daoMaster, apiBuilder, userContextService);
  }
}
