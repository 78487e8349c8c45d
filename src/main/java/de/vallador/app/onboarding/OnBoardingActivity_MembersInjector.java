/*
 * Fills the two injectable fields of an OnBoardingActivity, prefs and platformService, from Dagger
 * providers: create wraps the providers, and injectMembers pulls one value from each and hands it
 * to the matching static setter.
 */
package de.vallador.app.onboarding;

import dagger.MembersInjector;

import de.vallador.app.platform.PlatformService;
import de.vallador.app.preferences.LocalPrefs;

import javax.inject.Provider;

public final class OnBoardingActivity_MembersInjector implements MembersInjector<OnBoardingActivity> {
  private final Provider<LocalPrefs> prefsProvider;

  private final Provider<PlatformService> platformServiceProvider;

  public OnBoardingActivity_MembersInjector(Provider<LocalPrefs> prefsProvider,
      Provider<PlatformService> platformServiceProvider) {
    this.prefsProvider = prefsProvider;
    this.platformServiceProvider = platformServiceProvider;
  }

  public static MembersInjector<OnBoardingActivity> create(Provider<LocalPrefs> prefsProvider,
      Provider<PlatformService> platformServiceProvider) {
    return new OnBoardingActivity_MembersInjector(prefsProvider, platformServiceProvider);
  }

  @Override
  public void injectMembers(OnBoardingActivity instance) {
    // Each call asks the providers again, so prefs is set before platformService and both hold
    // whatever the providers return at that moment.
    injectPrefs(instance, prefsProvider.get());
    injectPlatformService(instance, platformServiceProvider.get());
  }

  /**
   * Static so that code already holding a value can set this one field directly without a
   * provider.
   */
  public static void injectPrefs(OnBoardingActivity instance, LocalPrefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectPlatformService(OnBoardingActivity instance,
      PlatformService platformService) {
    instance.platformService = platformService;
  }
}
