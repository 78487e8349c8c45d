/*
 * Wires the geofencing object graph: the builder collects four modules, initialize turns their
 * factories into memoizing providers, and the two inject methods copy the same four dependencies
 * into a GeofencingWorker or a MappGeofencingClient. The providers are fields shared by every
 * injection, so all objects injected by one component instance receive the same SSLSocketFactory,
 * NetworkManager, request producer and EventBus. The constructor is private, so an instance comes
 * only from Builder.build, and initialize runs once in it before any inject call.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.geofencing.GeofencingWorker;
import com.melrerel.internal.geo.geofencing.GeofencingWorker_MembersInjector;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient_MembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DaggerGeofenceComponent implements GeofenceComponent {
  private Provider<Context> contextProvider;

  /**
   * Device-specific producer from DeviceManagerModule; it is used only as input to
   * networkRequestFactoryProducerProvider2, which is what injected objects receive.
   */
  private Provider<MelrerelDeviceRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<EventBus> providesEventBusProvider;

  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<NetworkManager> providesNetworkManagerProvider;

  /**
   * Generic producer from NetworkModule, built on top of the device producer; injected into the
   * worker and client and also fed into the NetworkManager.
   */
  private Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider2;

  private DaggerGeofenceComponent(ContextModule contextModuleParam,
      NetworkModule networkModuleParam, DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam) {

    initialize(contextModuleParam, networkModuleParam, deviceManagerModuleParam, configurationModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each DoubleCheck.provider wrapper creates its object on the first get() and returns that same
   * object afterwards. The statements must stay in dependency order, because each create call
   * receives the current value of the fields it depends on: moving the device producer above the
   * context or configuration assignment would hand it null providers, which would only fail later
   * when get() is called.
   */
  private void initialize(final ContextModule contextModuleParam,
      final NetworkModule networkModuleParam, final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam) {
    this.provideSocketFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));
    this.providesNetworkClientProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));
    this.providesEventBusProvider = DoubleCheck.provider(ContextModule_ProvidesEventBusFactory.create(contextModuleParam));
    this.contextProvider = DoubleCheck.provider(ContextModule_ContextFactory.create(contextModuleParam));
    this.providesConfigurationProvider = DoubleCheck.provider(ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));
    this.networkRequestFactoryProducerProvider = DoubleCheck.provider(DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(deviceManagerModuleParam, providesConfigurationProvider, contextProvider));
    this.networkRequestFactoryProducerProvider2 = DoubleCheck.provider(NetworkModule_NetworkRequestFactoryProducerFactory.create(networkModuleParam, networkRequestFactoryProducerProvider));
    // Comes last because it consumes the client, event bus, context and provider2 fields, all of
    // which are assigned by this point.
    this.providesNetworkManagerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkManagerFactory.create(networkModuleParam, providesNetworkClientProvider, providesEventBusProvider, contextProvider, networkRequestFactoryProducerProvider2));
  }

  @Override
  public void inject(GeofencingWorker worker) {
    injectGeofencingWorker(worker);
  }

  @Override
  public void inject(MappGeofencingClient client) {
    injectMappGeofencingClient(client);
  }

  /**
   * Each get() returns the component-wide instance and creates it on first use, so the first
   * injection is where the NetworkManager chain (configuration, context, device producer,
   * producer, client, event bus) gets built.
   */
  private GeofencingWorker injectGeofencingWorker(GeofencingWorker instance) {
    GeofencingWorker_MembersInjector.injectSslSocketFactory(instance, provideSocketFactoryProvider.get());
    GeofencingWorker_MembersInjector.injectNetworkManager(instance, providesNetworkManagerProvider.get());
    GeofencingWorker_MembersInjector.injectNetworkRequestProducer(instance, networkRequestFactoryProducerProvider2.get());
    GeofencingWorker_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  /**
   * Uses the same four provider fields as the worker injection, so a client and a worker injected
   * from one component share every instance.
   */
  private MappGeofencingClient injectMappGeofencingClient(MappGeofencingClient instance) {
    MappGeofencingClient_MembersInjector.injectSslSocketFactory(instance, provideSocketFactoryProvider.get());
    MappGeofencingClient_MembersInjector.injectNetworkManager(instance, providesNetworkManagerProvider.get());
    MappGeofencingClient_MembersInjector.injectNetworkRequestProducer(instance, networkRequestFactoryProducerProvider2.get());
    MappGeofencingClient_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  /**
   * Setters reject null with NullPointerException, so a module is unset only when its setter was
   * never called; calling a setter twice keeps the last value.
   */
  public static final class Builder {
    private ContextModule contextModule;

    private NetworkModule networkModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private Builder() {
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder deviceManagerModule(DeviceManagerModule deviceManagerModule) {
      this.deviceManagerModule = Preconditions.checkNotNull(deviceManagerModule);
      return this;
    }

    public Builder configurationModule(ConfigurationModule configurationModule) {
      this.configurationModule = Preconditions.checkNotNull(configurationModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder persistenceModule(PersistenceModule persistenceModule) {
      // Still throws NullPointerException on null, even though the argument is otherwise ignored.
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * Context and configuration modules are required and raise IllegalStateException naming the
     * class when unset, while the network and device manager modules default to new instances.
     * Defaults are written back into the builder fields, so a second build reuses them, but each
     * build returns a new component with its own providers and therefore its own singletons.
     */
    public GeofenceComponent build() {
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (deviceManagerModule == null) {
        this.deviceManagerModule = new DeviceManagerModule();
      }
      if (configurationModule == null) {
        throw new IllegalStateException(ConfigurationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerGeofenceComponent(contextModule, networkModule, deviceManagerModule, configurationModule);
    }
  }
}
