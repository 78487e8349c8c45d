/*
 * Dagger factory for Configuration. get obtains a Context from its provider and hands it to
 * VallaDorModule.configuration, which loads and merges the property assets. The static
 * configuration method wraps that call in checkNotNullFromProvides. A DataAccessException from a
 * missing asset propagates out of get unchanged.
 */
package de.vallador.app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.ralsalia.android.common.Configuration;

import javax.inject.Provider;

public final class VallaDorModule_ConfigurationFactory
    implements Factory<Configuration> {
  private final VallaDorModule module;

  private final Provider<Context> overrideContextProvider;

  public VallaDorModule_ConfigurationFactory(VallaDorModule module,
      Provider<Context> overrideContextProvider) {
    this.module = module;
    this.overrideContextProvider = overrideContextProvider;
  }

  @Override
  public Configuration get() {
    return configuration(module, overrideContextProvider.get());
  }

  public static VallaDorModule_ConfigurationFactory create(VallaDorModule module,
      Provider<Context> overrideContextProvider) {
    return new VallaDorModule_ConfigurationFactory(module, overrideContextProvider);
  }

  public static Configuration configuration(VallaDorModule instance, Context overrideContext) {
    return Preconditions.checkNotNullFromProvides(instance.configuration(overrideContext));
  }
}
