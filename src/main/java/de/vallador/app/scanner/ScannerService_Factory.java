/*
 * Dagger factory that builds a ScannerService from the ApiBuilder its provider supplies at each
 * get() call; create() only stores the provider and newInstance() constructs directly, where the
 * service's constructor rejects a null builder.
 */
package de.vallador.app.scanner;

import dagger.internal.Factory;

import de.vallador.app.backend.ApiBuilder;

import javax.inject.Provider;

public final class ScannerService_Factory implements Factory<ScannerService> {
  private final Provider<ApiBuilder> apiBuilderProvider;

  public ScannerService_Factory(Provider<ApiBuilder> apiBuilderProvider) {
    this.apiBuilderProvider = apiBuilderProvider;
  }

  @Override
  public ScannerService get() {
    return newInstance(apiBuilderProvider.get());
  }

  public static ScannerService_Factory create(Provider<ApiBuilder> apiBuilderProvider) {
    return new ScannerService_Factory(apiBuilderProvider);
  }

  public static ScannerService newInstance(ApiBuilder apiBuilder) {
    return new ScannerService(apiBuilder);
  }
}
