/*
 * Stand-in for the node platform: the node-wide runtime tunables of the object flusher, kept in
 * memory. Each value starts at the one the flusher category reports as initial.
 */
package com.tibco.ep.dtm.tunable;

public final class FlusherAPI {
    private static volatile int flushIntervalSeconds = 1;
    private static volatile int maximumObjectsPerCache = 0;

    private FlusherAPI() {
    }

    public static int getFlushIntervalSeconds() {
        return flushIntervalSeconds;
    }

    public static void setFlushIntervalSeconds(int value) {
        flushIntervalSeconds = value;
    }

    public static int getMaximumObjectsPerCache() {
        return maximumObjectsPerCache;
    }

    public static void setMaximumObjectsPerCache(int value) {
        maximumObjectsPerCache = value;
    }
}
