/*
 * Wires the in-app object graph for DeviceInfoDMCService: the builder collects services, network,
 * device manager and configuration modules, initialize wraps their factories in memoizing
 * providers, and inject copies four dependencies into the service. The provider fields live as
 * long as the component, so every service injected from one component gets the same
 * SSLSocketFactory, NetworkManager, request producer and EventBus. Context and event bus come from
 * ServicesModule rather than from a ContextModule.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.DeviceInfoDMCService_MembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DaggerInAppComponent implements InAppComponent {

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<Context> providesContextProvider;

  /**
   * Device-level producer used only to build networkRequestFactoryProducerProvider2; the service
   * never receives it directly.
   */
  private Provider<MelrerelDeviceRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<EventBus> providesEventBusProvider;

  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<NetworkManager> providesNetworkManagerProvider;

  private Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider2;

  private DaggerInAppComponent(ServicesModule servicesModuleParam,
      NetworkModule networkModuleParam, DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam) {

    initialize(servicesModuleParam, networkModuleParam, deviceManagerModuleParam, configurationModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each create call captures the provider fields it is passed at that
   * moment: configuration and context must be assigned before the device producer, that producer
   * before provider2, and the client, event bus, context and provider2 before the network manager.
   * Each DoubleCheck wrapper builds its object on the first get() and reuses it from then on.
   */
  private void initialize(final ServicesModule servicesModuleParam,
      final NetworkModule networkModuleParam, final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam) {
    this.provideSocketFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));
    this.providesNetworkClientProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));
    this.providesEventBusProvider = DoubleCheck.provider(ServicesModule_ProvidesEventBusFactory.create(servicesModuleParam));
    this.providesContextProvider = DoubleCheck.provider(ServicesModule_ProvidesContextFactory.create(servicesModuleParam));
    this.providesConfigurationProvider = DoubleCheck.provider(ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));
    this.networkRequestFactoryProducerProvider = DoubleCheck.provider(DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(deviceManagerModuleParam, providesConfigurationProvider, providesContextProvider));
    this.networkRequestFactoryProducerProvider2 = DoubleCheck.provider(NetworkModule_NetworkRequestFactoryProducerFactory.create(networkModuleParam, networkRequestFactoryProducerProvider));
    this.providesNetworkManagerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkManagerFactory.create(networkModuleParam, providesNetworkClientProvider, providesEventBusProvider, providesContextProvider, networkRequestFactoryProducerProvider2));
  }

  @Override
  public void inject(DeviceInfoDMCService dmcService) {
    injectDeviceInfoDMCService(dmcService);
  }

  /**
   * Resolving the network manager here first instantiates its whole dependency chain if no earlier
   * injection did; later injections from the same component reuse every instance.
   */
  private DeviceInfoDMCService injectDeviceInfoDMCService(DeviceInfoDMCService instance) {
    DeviceInfoDMCService_MembersInjector.injectSslSocketFactory(instance, provideSocketFactoryProvider.get());
    DeviceInfoDMCService_MembersInjector.injectNetworkManager(instance, providesNetworkManagerProvider.get());
    DeviceInfoDMCService_MembersInjector.injectNetworkRequestProducer(instance, networkRequestFactoryProducerProvider2.get());
    DeviceInfoDMCService_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  /**
   * Setters store only non-null modules and throw NullPointerException on null; a later call for
   * the same module overwrites the earlier one.
   */
  public static final class Builder {
    private ServicesModule servicesModule;

    private NetworkModule networkModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private Builder() {
    }

    public Builder servicesModule(ServicesModule servicesModule) {
      this.servicesModule = Preconditions.checkNotNull(servicesModule);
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
      // Throws NullPointerException on null although the module is otherwise discarded.
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * ServicesModule and ConfigurationModule have no default and raise IllegalStateException when
     * unset, while the network and device manager modules fall back to new default instances
     * stored in the builder. Every build creates a fresh component, so singletons are not shared
     * between components built from the same builder.
     */
    public InAppComponent build() {
      if (servicesModule == null) {
        throw new IllegalStateException(ServicesModule.class.getCanonicalName() + " must be set");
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
      return new DaggerInAppComponent(servicesModule, networkModule, deviceManagerModule, configurationModule);
    }
  }
}
