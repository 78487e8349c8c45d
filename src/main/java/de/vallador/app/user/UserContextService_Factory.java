/*
 * Creates UserContextService instances for Dagger. It holds one provider for each constructor
 * argument, and get() resolves all five in constructor order before handing them to newInstance.
 * Because the constructor registers the new service on the EventBus, every newInstance call adds
 * another registered subscriber.
 */
package de.vallador.app.user;

import dagger.internal.Factory;

import de.vallador.app.dao.DaoMaster;
import de.vallador.app.sync.SyncAdapter;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class UserContextService_Factory implements Factory<UserContextService> {
  private final Provider<UserContextService.UserContextPreferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<DaoMaster> daoMasterProvider;

  private final Provider<SyncAdapter.SyncPreferences> syncPreferencesProvider;

  private final Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider;

  public UserContextService_Factory(Provider<UserContextService.UserContextPreferences> preferencesProvider,
      Provider<EventBus> eventBusProvider, Provider<DaoMaster> daoMasterProvider,
      Provider<SyncAdapter.SyncPreferences> syncPreferencesProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
    this.daoMasterProvider = daoMasterProvider;
    this.syncPreferencesProvider = syncPreferencesProvider;
    this.urbanAirshipAutopilotProvider = urbanAirshipAutopilotProvider;
  }

  @Override
  public UserContextService get() {
    // The constructor rejects null preferences, eventBus or daoMaster through Assert, so a
    // provider that returns null for one of these fails here.
    return newInstance(preferencesProvider.get(), eventBusProvider.get(), daoMasterProvider.get(), syncPreferencesProvider.get(), urbanAirshipAutopilotProvider.get());
  }

  public static UserContextService_Factory create(
      Provider<UserContextService.UserContextPreferences> preferencesProvider, Provider<EventBus> eventBusProvider,
      Provider<DaoMaster> daoMasterProvider, Provider<SyncAdapter.SyncPreferences> syncPreferencesProvider,
      Provider<CustomUrbanAirshipAutopilot> urbanAirshipAutopilotProvider) {
    return new UserContextService_Factory(preferencesProvider, eventBusProvider, daoMasterProvider, syncPreferencesProvider, urbanAirshipAutopilotProvider);
  }

  /**
   * preferences is typed Object and cast back because UserContextPreferences is package-private,
   * which lets code outside this package call this method. Passing any other type fails with
   * ClassCastException.
   */
  public static UserContextService newInstance(Object preferences, EventBus eventBus,
      DaoMaster daoMaster, SyncAdapter.SyncPreferences syncPreferences,
      CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    return new UserContextService((UserContextService.UserContextPreferences) preferences, eventBus, daoMaster, syncPreferences, urbanAirshipAutopilot);
  }
}
