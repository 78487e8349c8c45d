/*
 * Supplies AppPreferences by calling VallaDorModule.getPreferences with the application taken from
 * a provider. Each get() call fetches the application and invokes the module method again, so no
 * instance is cached here.
 */
package de.vallador.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.vallador.app.app.VallaDorApplication;

import javax.inject.Provider;

import net.grandcentrix.tray.AppPreferences;

public final class VallaDorModule_GetPreferencesFactory implements Factory<AppPreferences> {
  private final VallaDorModule module;

  private final Provider<VallaDorApplication> appProvider;

  public VallaDorModule_GetPreferencesFactory(
      VallaDorModule module,
      Provider<VallaDorApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AppPreferences get() {
    return getPreferences(module, appProvider.get());
  }

  public static VallaDorModule_GetPreferencesFactory create(
      VallaDorModule module,
      Provider<VallaDorApplication> appProvider) {
    return new VallaDorModule_GetPreferencesFactory(module, appProvider);
  }

  public static AppPreferences getPreferences(VallaDorModule instance,
      VallaDorApplication app) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so consumers never receive null.
    return Preconditions.checkNotNullFromProvides(instance.getPreferences(app));
  }
}
