/*
 * Stand-in for the node platform: the node-wide runtime tunables of transactions, kept in memory.
 * Each value starts at the one the transaction category reports as initial.
 */
package com.tibco.ep.dtm.tunable;

public final class TransactionAPI {
    /**
     * One copy per JVM, so other engines never see a set value, unlike the platform's node-wide
     * tunables.
     */
    private static volatile int timeoutSeconds = 60;
    private static volatile int numberCompletedTransactions = 1000;
    private static volatile int maximumBackoffMilliseconds = 10000;

    private TransactionAPI() {
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static void setTimeoutSeconds(int value) {
        timeoutSeconds = value;
    }

    public static int getNumberCompletedTransactions() {
        return numberCompletedTransactions;
    }

    public static void setNumberCompletedTransactions(int value) {
        numberCompletedTransactions = value;
    }

    public static int getMaximumBackoffMilliseconds() {
        return maximumBackoffMilliseconds;
    }

    public static void setMaximumBackoffMilliseconds(int value) {
        maximumBackoffMilliseconds = value;
    }
}
