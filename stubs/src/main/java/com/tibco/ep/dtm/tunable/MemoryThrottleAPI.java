/*
 * Stand-in for the node platform: the node-wide runtime tunables of the memory throttle, kept in
 * memory. Each value starts at the one the memorythrottle category reports as initial.
 */
package com.tibco.ep.dtm.tunable;

public final class MemoryThrottleAPI {
    private static volatile int thresholdPercentage = 50;
    private static volatile int frequency = 10;

    private MemoryThrottleAPI() {
    }

    public static int getThresholdPercentage() {
        return thresholdPercentage;
    }

    public static void setThresholdPercentage(int value) {
        thresholdPercentage = value;
    }

    /**
     * @return Memory checks per second.
     */
    public static int getFrequency() {
        return frequency;
    }

    public static void setFrequency(int value) {
        frequency = value;
    }
}
