/*
 * Stand-in for the node platform: the node-wide runtime tunable of the event bus, kept in memory.
 * The value starts at the one the eventbus category reports as initial.
 */
package com.tibco.ep.dtm.tunable;

public final class EventBusAPI {
    private static volatile int noDestinationTimeoutSeconds = 10;

    private EventBusAPI() {
    }

    public static int getNoDestinationTimeoutSeconds() {
        return noDestinationTimeoutSeconds;
    }

    public static void setNoDestinationTimeoutSeconds(int value) {
        noDestinationTimeoutSeconds = value;
    }
}
