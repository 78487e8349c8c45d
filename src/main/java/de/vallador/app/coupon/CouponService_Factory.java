/*
 * Builds CouponService instances for dependency injection. The factory holds one provider per
 * constructor argument, and each get() asks every provider for a value and passes the three values
 * to the constructor, so each call yields a new service. The static create method returns a
 * factory, and newInstance builds a service directly without providers.
 */
package de.vallador.app.coupon;

import dagger.internal.Factory;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.user.UserContextService;

import javax.inject.Provider;

public final class CouponService_Factory implements Factory<CouponService> {
  private final Provider<DaoMaster> daoMasterProvider;
  private final Provider<ApiBuilder> apiBuilderProvider;
  private final Provider<UserContextService> userContextServiceProvider;

  public CouponService_Factory(
      Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<UserContextService> userContextServiceProvider) {
    this.daoMasterProvider = daoMasterProvider;
    this.apiBuilderProvider = apiBuilderProvider;
    this.userContextServiceProvider = userContextServiceProvider;
  }

  @Override
  public CouponService get() {
    // Provider values go in the constructor's parameter order. A null DaoMaster fails at once in
    // the constructor, while a null ApiBuilder or UserContextService only fails later, when
    // synchronizeCoupons runs.
    return newInstance(daoMasterProvider.get(), apiBuilderProvider.get(), userContextServiceProvider.get());
  }

  public static CouponService_Factory create(
      Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<UserContextService> userContextServiceProvider) {
    return new CouponService_Factory(daoMasterProvider, apiBuilderProvider, userContextServiceProvider);
  }

  public static CouponService newInstance(DaoMaster daoMaster, ApiBuilder apiBuilder, UserContextService userContextService) {
    return new CouponService(daoMaster, apiBuilder, userContextService);
  }
}
