/*
 * Builds OfflineResourceService objects for Dagger injection from providers for the context, the
 * database master and the event bus. get() takes a value from each provider and calls the
 * constructor, which asserts that the context and database master are non-null and registers the
 * new service on the event bus.
 */
package de.vallador.app.offline;

import android.content.Context;

import dagger.internal.Factory;

import de.vallador.app.dao.DaoMaster;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class OfflineResourceService_Factory implements Factory<OfflineResourceService> {
  private final Provider<Context> contextProvider;
  private final Provider<DaoMaster> daoMasterProvider;
  private final Provider<EventBus> eventBusProvider;

  public OfflineResourceService_Factory(
      Provider<Context> contextProvider,
      Provider<DaoMaster> daoMasterProvider,
      Provider<EventBus> eventBusProvider) {  
    this.contextProvider = contextProvider;
    this.daoMasterProvider = daoMasterProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public OfflineResourceService get() {  
    // The factory caches nothing, so every call yields a separate service that is registered with
    // the bus.
    return newInstance(contextProvider.get(), daoMasterProvider.get(), eventBusProvider.get());
  }

  public static OfflineResourceService_Factory create(
      Provider<Context> contextProvider,
      Provider<DaoMaster> daoMasterProvider,
      Provider<EventBus> eventBusProvider) {  
    return new OfflineResourceService_Factory(contextProvider, daoMasterProvider, eventBusProvider);
  }

  public static OfflineResourceService newInstance(Context context, DaoMaster daoMaster, EventBus eventBus) {  
    return new OfflineResourceService(context, daoMaster, eventBus);
  }
}
