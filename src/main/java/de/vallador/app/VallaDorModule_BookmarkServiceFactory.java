/*
 * Dagger factory for BookmarkService. The constructor keeps the module and one provider per
 * dependency. Each get pulls a value from every provider before calling the module, and the static
 * bookmarkService method rejects a null result through checkNotNullFromProvides.
 */
package de.vallador.app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.bookmark.BookmarkService;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.user.UserContextService;

import javax.inject.Provider;

/**
 * Builds BookmarkService from its four dependencies through
 * VallaDorModule.bookmarkService.
 */
public final class VallaDorModule_BookmarkServiceFactory
    implements Factory<BookmarkService> {
  private final VallaDorModule module;

  private final Provider<DaoMaster> daoMasterProvider;

  private final Provider<ApiBuilder> apiBuilderProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UserContextService> userContextServiceProvider;

  public VallaDorModule_BookmarkServiceFactory(VallaDorModule module,
      Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<Context> contextProvider,
      Provider<UserContextService> userContextServiceProvider) {
    this.module = module;
    this.daoMasterProvider = daoMasterProvider;
    this.apiBuilderProvider = apiBuilderProvider;
    this.contextProvider = contextProvider;
    this.userContextServiceProvider = userContextServiceProvider;
  }

  @Override
  public BookmarkService get() {
    // Arguments go in the order daoMaster, apiBuilder, context, userContextService to match the
    // module signature; the module then passes context last to the BookmarkService constructor.
    return bookmarkService(module, daoMasterProvider.get(), apiBuilderProvider.get(), contextProvider.get(), userContextServiceProvider.get());
  }

  public static VallaDorModule_BookmarkServiceFactory create(VallaDorModule module,
      Provider<DaoMaster> daoMasterProvider,
      Provider<ApiBuilder> apiBuilderProvider,
      Provider<Context> contextProvider,
      Provider<UserContextService> userContextServiceProvider) {
    return new VallaDorModule_BookmarkServiceFactory(module, daoMasterProvider, apiBuilderProvider, contextProvider, userContextServiceProvider);
  }

  /**
   * Static entry point so callers that already hold the dependencies can build the service without
   * a factory instance; a null return from the module throws.
   */
  public static BookmarkService bookmarkService(VallaDorModule instance, DaoMaster daoMaster, ApiBuilder apiBuilder, Context context, UserContextService userContextService) {
    return Preconditions.checkNotNullFromProvides(instance.bookmarkService(daoMaster, apiBuilder, context, userContextService));
  }
}
