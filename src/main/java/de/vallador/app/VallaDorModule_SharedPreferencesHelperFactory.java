/*
 * Supplies SharedPreferencesHelper by calling the module's no-argument sharedPreferencesHelper
 * method on each get(); this factory has no dependencies of its own.
 */
package de.vallador.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.ralsalia.android.common.SharedPreferencesHelper;

public final class VallaDorModule_SharedPreferencesHelperFactory implements Factory<SharedPreferencesHelper> {
  private final VallaDorModule module;

  public VallaDorModule_SharedPreferencesHelperFactory(VallaDorModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferencesHelper get() {
    return sharedPreferencesHelper(module);
  }

  public static VallaDorModule_SharedPreferencesHelperFactory create(
      VallaDorModule module) {
    return new VallaDorModule_SharedPreferencesHelperFactory(module);
  }

  public static SharedPreferencesHelper sharedPreferencesHelper(VallaDorModule instance) {
    // A null result from the module method throws a NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.sharedPreferencesHelper());
  }
}
