/*
 * Builds BookmarkService instances from providers of the database master, the API builder, the
 * user context service and the Android context. Each call to get() pulls fresh values from every
 * provider and hands them to newInstance in constructor order. create() and newInstance() are
 * static entry points.
 */
package de.vallador.app.bookmark;

import android.content.Context;

import dagger.internal.Factory;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.user.UserContextService;

import javax.inject.Provider;

public final class BookmarkService_Factory implements Factory<BookmarkService> {
  private final Provider<DaoMaster> daoMasterProvider;

  private final Provider<ApiBuilder> apiBuilderProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  private final Provider<Context> contextProvider;

  public BookmarkService_Factory(Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<Context> contextProvider) {
    this.daoMasterProvider = daoMasterProvider;
    this.apiBuilderProvider = apiBuilderProvider;
    this.userContextServiceProvider = userContextServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BookmarkService get() {
    // Constructing the service calls apiBuilder.get(BookmarkApi.class), which builds the Retrofit
    // client if it does not exist yet. The user context service is not null-checked at
    // construction, so a null one fails only later, when bookmarks are synchronized.
    return newInstance(daoMasterProvider.get(), apiBuilderProvider.get(), userContextServiceProvider.get(), contextProvider.get());
  }

  public static BookmarkService_Factory create(Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<UserContextService> userContextServiceProvider,
      Provider<Context> contextProvider) {
    return new BookmarkService_Factory(daoMasterProvider, apiBuilderProvider, userContextServiceProvider, contextProvider);
  }

  public static BookmarkService newInstance(DaoMaster daoMaster, ApiBuilder apiBuilder,
      UserContextService userContextService, Context context) {
    return new BookmarkService(daoMaster, apiBuilder, userContextService, context);
  }
}
