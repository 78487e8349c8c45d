/*
 * Lets Dagger produce an Analytics by pulling each of the six dependencies from its Provider and
 * passing them, with the module instance, to AnalyticsModule.provideAnalytics. The constructor and
 * create only store the module and providers, and nothing is resolved until get(). The static
 * provideAnalytics is the one path into the module and rejects a null result.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class AnalyticsModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  /**
   * Module instance whose provideAnalytics builds the engine; get() passes it to the static
   * helper.
   */
  private final AnalyticsModule module;

  private final Provider<EventQueue> eventsQueueProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkConnectivityListener> networkConnectivityListenerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public AnalyticsModule_ProvideAnalyticsFactory(AnalyticsModule module,
      Provider<EventQueue> eventsQueueProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.eventsQueueProvider = eventsQueueProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkConnectivityListenerProvider = networkConnectivityListenerProvider;
    this.networkRequestFactoryProducerProvider = networkRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Resolves all six providers on every call, in argument order, and caches nothing, so two calls
   * build two separate engines unless the caller wraps this factory in a caching provider such as
   * DoubleCheck.
   */
  @Override
  public Analytics get() {
    return provideAnalytics(module, eventsQueueProvider.get(), networkManagerProvider.get(), eventBusProvider.get(), networkConnectivityListenerProvider.get(), networkRequestFactoryProducerProvider.get(), sslSocketFactoryProvider.get());
  }

  /**
   * Static equivalent of the constructor; providers are stored as given and not checked here, so a
   * null provider only fails when get() dereferences it.
   */
  public static AnalyticsModule_ProvideAnalyticsFactory create(AnalyticsModule module,
      Provider<EventQueue> eventsQueueProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new AnalyticsModule_ProvideAnalyticsFactory(module, eventsQueueProvider, networkManagerProvider, eventBusProvider, networkConnectivityListenerProvider, networkRequestFactoryProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * Throws NullPointerException with the quoted message if the module returns null; the shown
   * module always returns a new SimpleAnalyticsEngine, so that branch is not reached with it.
   */
  public static Analytics provideAnalytics(AnalyticsModule instance, EventQueue eventQueue,
      NetworkManager networkManager, EventBus eventBus,
      NetworkConnectivityListener networkConnectivityListener,
      NetworkRequestFactoryProducer requestProducer, SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(instance.provideAnalytics(eventQueue, networkManager, eventBus, networkConnectivityListener, requestProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
