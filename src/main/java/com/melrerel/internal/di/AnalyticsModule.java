/*
 * Declares the Dagger bindings for analytics: an EventQueue backed by Persistence, and an
 * Analytics engine built from that queue together with the network, event bus, connectivity and
 * socket factory dependencies. Dagger resolves provideEventQueue first whenever provideAnalytics
 * needs its queue argument.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.analytics.PersistedCommandWrapperEventQueue;
import com.melrerel.internal.analytics.SimpleAnalyticsEngine;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class AnalyticsModule {

    @Provides
    @Singleton
    public Analytics provideAnalytics(EventQueue eventQueue,
                               NetworkManager networkManager,
                               EventBus eventBus,
                               NetworkConnectivityListener networkConnectivityListener,
                               NetworkRequestFactoryProducer requestProducer,
                               SSLSocketFactory sslSocketFactory) {
        return new SimpleAnalyticsEngine(eventQueue, networkManager, eventBus, networkConnectivityListener, requestProducer, sslSocketFactory);
    }

    @Provides
    @Singleton
    public EventQueue provideEventQueue(Persistence persistence) {
        return new PersistedCommandWrapperEventQueue(persistence);
    }
}
