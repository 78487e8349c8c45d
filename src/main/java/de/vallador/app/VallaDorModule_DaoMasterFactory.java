/*
 * Dagger factory for DaoMaster. get takes a Context from contextProvider and calls
 * VallaDorModule.daoMaster, which opens a writable database for it. Each call to get runs the
 * module method again, and the static daoMaster method rejects a null result through
 * checkNotNullFromProvides.
 */
package de.vallador.app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.vallador.app.dao.DaoMaster;

import javax.inject.Provider;

public final class VallaDorModule_DaoMasterFactory implements Factory<DaoMaster> {
  private final VallaDorModule module;

  private final Provider<Context> contextProvider;

  public VallaDorModule_DaoMasterFactory(VallaDorModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DaoMaster get() {
    return daoMaster(module, contextProvider.get());
  }

  public static VallaDorModule_DaoMasterFactory create(VallaDorModule module,
      Provider<Context> contextProvider) {
    return new VallaDorModule_DaoMasterFactory(module, contextProvider);
  }

  public static DaoMaster daoMaster(VallaDorModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.daoMaster(context));
  }
}
