/*
 * Stand-in for the node platform: the node-wide runtime tunables of data distribution, kept in
 * memory. Each value starts at the one the datatransport category reports as initial.
 */
package com.tibco.ep.dtm.tunable;

public final class DistributionAPI {
    private static volatile int keepAliveSendIntervalSeconds = 1;
    private static volatile int nonResponseTimeoutSeconds = 2;
    private static volatile boolean deferredWritesEnabled = true;

    private DistributionAPI() {
    }

    public static int getKeepAliveSendIntervalSeconds() {
        return keepAliveSendIntervalSeconds;
    }

    public static void setKeepAliveSendIntervalSeconds(int value) {
        keepAliveSendIntervalSeconds = value;
    }

    public static int getNonResponseTimeoutSeconds() {
        return nonResponseTimeoutSeconds;
    }

    public static void setNonResponseTimeoutSeconds(int value) {
        nonResponseTimeoutSeconds = value;
    }

    public static boolean getDeferredWritesEnabled() {
        return deferredWritesEnabled;
    }

    public static void setDeferredWritesEnabled(boolean value) {
        deferredWritesEnabled = value;
    }
}
