// Plain stand-in for the Urban Airship push and analytics service, which no registry serves and
// which is a remote service: see the README. It sends nothing.
package com.urbanairship;

import android.app.Application;

import java.util.Set;
import java.util.UUID;

public class UAirship {

    private static UAirship shared;

    private final Analytics analytics = new Analytics();
    private final Channel channel = new Channel();

    public static synchronized void takeOff(Application application) {
        if (shared == null) shared = new UAirship();
    }

    /**
     * The instance that takeOff made; before takeOff there is none, as with the service itself.
     */
    public static synchronized UAirship shared() {
        if (shared == null) throw new IllegalStateException("takeOff must be called first");
        return shared;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public Channel getChannel() {
        return channel;
    }

    public static class Analytics {
        public void trackScreen(String screen) {
            // nothing is sent
        }
    }

    /**
     * This installation's push channel.
     */
    public static class Channel {
        private final String id = UUID.randomUUID().toString();

        public String getId() {
            return id;
        }

        public void setTags(String group, Set<String> tags) {
            // nothing is sent
        }
    }
}
