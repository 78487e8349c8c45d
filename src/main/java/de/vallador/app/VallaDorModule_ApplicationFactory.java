/*
 * Dagger factory that exposes the module's application() provider as Application. get forwards to
 * the static application method, which passes the result through
 * Preconditions.checkNotNullFromProvides, so a null return fails at once instead of being
 * injected.
 */
package de.vallador.app;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VallaDorModule_ApplicationFactory
    implements Factory<Application> {
  private final VallaDorModule module;

  public VallaDorModule_ApplicationFactory(VallaDorModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return application(module);
  }

  public static VallaDorModule_ApplicationFactory create(VallaDorModule module) {
    return new VallaDorModule_ApplicationFactory(module);
  }

  public static Application application(VallaDorModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.application());
  }
}
