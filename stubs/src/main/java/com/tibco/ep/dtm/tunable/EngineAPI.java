/*
 * Stand-in for the node platform: the runtime tunables of each engine of the node, kept in memory.
 * Each value starts at the one the engine category reports as initial. The node's engines are
 * named by the system property node.engines, a comma-separated list.
 */
package com.tibco.ep.dtm.tunable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EngineAPI {
    /** System property that lists the node's engines, separated by commas. */
    public static final String ENGINES_PROPERTY = "node.engines";

    private static final Map<String, Long> VALUES = new ConcurrentHashMap<>();

    private EngineAPI() {
    }

    /**
     * @return The names of the node's engines.
     */
    public static String[] getEngines() {
        String engines = System.getProperty(ENGINES_PROPERTY, "").trim();
        return engines.isEmpty() ? new String[0] : engines.split("\\s*,\\s*");
    }

    public static long getTimerParallelism(String engineName) {
        return get(engineName, "timerParallelism", 1);
    }

    public static void setTimerParallelism(String engineName, long value) {
        set(engineName, "timerParallelism", value);
    }

    public static long getTimerResolutionMilliseconds(String engineName) {
        return get(engineName, "timerResolutionMilliseconds", 1000);
    }

    public static void setTimerResolutionMilliseconds(String engineName, long value) {
        set(engineName, "timerResolutionMilliseconds", value);
    }

    public static int getMinimumDispatchThreads(String engineName) {
        return (int) get(engineName, "minimumDispatchThreads", 10);
    }

    public static void setMinimumDispatchThreads(String engineName, int value) {
        set(engineName, "minimumDispatchThreads", value);
    }

    public static int getMaximumDispatchThreads(String engineName) {
        return (int) get(engineName, "maximumDispatchThreads", 2000);
    }

    public static void setMaximumDispatchThreads(String engineName, int value) {
        set(engineName, "maximumDispatchThreads", value);
    }

    public static long getTraceDebugFilter(String engineName) {
        return get(engineName, "traceDebugFilter", 0);
    }

    public static void setTraceDebugFilter(String engineName, long value) {
        set(engineName, "traceDebugFilter", value);
    }

    public static long getTraceInfoFilter(String engineName) {
        return get(engineName, "traceInfoFilter", 0x3ffffff);
    }

    public static void setTraceInfoFilter(String engineName, long value) {
        set(engineName, "traceInfoFilter", value);
    }

    public static long getTraceWarningFilter(String engineName) {
        return get(engineName, "traceWarningFilter", 0x3ffffff);
    }

    public static void setTraceWarningFilter(String engineName, long value) {
        set(engineName, "traceWarningFilter", value);
    }

    public static long getTraceFatalFilter(String engineName) {
        return get(engineName, "traceFatalFilter", 0x3ffffff);
    }

    public static void setTraceFatalFilter(String engineName, long value) {
        set(engineName, "traceFatalFilter", value);
    }

    /**
     * The node's own administration engines shut down in 30 seconds, every other engine in 60.
     */
    public static int getShutdownTimeoutSeconds(String engineName) {
        boolean administration = engineName.equals("System::swcoordadmin") || engineName.equals("System::administration");
        return (int) get(engineName, "shutdownTimeoutSeconds", administration ? 30 : 60);
    }

    public static void setShutdownTimeoutSeconds(String engineName, int value) {
        set(engineName, "shutdownTimeoutSeconds", value);
    }

    private static long get(String engineName, String tunable, long initial) {
        return VALUES.getOrDefault(engineName + "/" + tunable, initial);
    }

    private static void set(String engineName, String tunable, long value) {
        VALUES.put(engineName + "/" + tunable, value);
    }
}
