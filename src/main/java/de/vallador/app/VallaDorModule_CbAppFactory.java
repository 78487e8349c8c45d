/*
 * Dagger factory behind the cbApp provider. get forwards to the static cbApp method, which reads
 * the module's app field through cbApp() and throws if it is null, so a module built with a null
 * app fails on first use.
 */
package de.vallador.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.vallador.app.app.VallaDorApplication;

/**
 * Supplies the VallaDorApplication held by the module.
 */
public final class VallaDorModule_CbAppFactory
    implements Factory<VallaDorApplication> {
  private final VallaDorModule module;

  public VallaDorModule_CbAppFactory(VallaDorModule module) {
    this.module = module;
  }

  @Override
  public VallaDorApplication get() {
    return cbApp(module);
  }

  public static VallaDorModule_CbAppFactory create(VallaDorModule module) {
    return new VallaDorModule_CbAppFactory(module);
  }

  public static VallaDorApplication cbApp(VallaDorModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.cbApp());
  }
}
