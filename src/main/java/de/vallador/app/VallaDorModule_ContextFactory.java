/*
 * Dagger factory for Context. get asks appProvider for the VallaDorApplication and passes it to
 * VallaDorModule.context, which returns it unchanged, so the injected Context is the application
 * object itself. The static context method rejects a null result through checkNotNullFromProvides.
 */
package de.vallador.app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.vallador.app.app.VallaDorApplication;

import javax.inject.Provider;

public final class VallaDorModule_ContextFactory implements Factory<Context> {
  private final VallaDorModule module;

  private final Provider<VallaDorApplication> appProvider;

  public VallaDorModule_ContextFactory(VallaDorModule module,
      Provider<VallaDorApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Context get() {
    return context(module, appProvider.get());
  }

  public static VallaDorModule_ContextFactory create(VallaDorModule module,
      Provider<VallaDorApplication> appProvider) {
    return new VallaDorModule_ContextFactory(module, appProvider);
  }

  public static Context context(VallaDorModule instance, VallaDorApplication app) {
    return Preconditions.checkNotNullFromProvides(instance.context(app));
  }
}
