/*
 * Drives the tunable admin target as the node would, by sending command lines through
 * NodeHost.execute and checking each Result's failure message, column headings and rows. Before
 * each test the component is loaded through TunableNotifier, which the first test shows registers
 * the target that the commands reach. The engine list is fixed once by a system property, so every
 * per-engine tunable yields one row for each of the two engines. The stub APIs keep values in
 * static fields for the whole process, so every tunable a test sets is recorded and reset
 * afterwards to keep tests independent.
 */
package com.tibco.ep.dtm.administration.tunable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tibco.ep.dtm.tunable.EngineAPI;

import host.NodeHost;
import host.NodeHost.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the tunable target, run as the node runs them: the component is loaded through its
 * notifier and each admin command goes through the registered target.
 */
class TunableTargetTest {
    /**
     * EngineAPI.getShutdownTimeoutSeconds gives this engine name an initial value of 30 instead of
     * 60.
     */
    private static final String ADMINISTRATION = "System::administration";
    private static final String ENGINE = "default-engine";

    /** Tunables that a test set, reset after it */
    private final List<String> changed = new ArrayList<>();

    @BeforeAll
    static void engines() {
        // EngineAPI.getEngines reads this property on every call and splits it on commas, so
        // engines come in this order. It must be set before any command lists engines.
        System.setProperty(EngineAPI.ENGINES_PROPERTY, ADMINISTRATION + "," + ENGINE);
    }

    @BeforeEach
    void load() {
        // Runs before every test, so a test that terminates the component leaves the target
        // registered again for the next test.
        new TunableNotifier().preConfigurationInitialize();
    }

    @AfterEach
    void resetChanged() {
        // The reset is unscoped, which the reset test shows resets every engine. Its result is not
        // checked, so names whose set was refused are reset harmlessly. A name set twice is reset
        // twice.
        for (String name : changed) {
            run("reset tunable name=" + name);
        }
    }

    @Test
    void loadingRegistersTargetAndCreatesCategoriesOnceAndTerminationUnregisters() {
        // A second load on purpose: the row-key check below fails if loading again creates a
        // category again.
        new TunableNotifier().preConfigurationInitialize();
        List<String[]> rows = rows("get tunable");
        Set<String> categories = new TreeSet<>();
        Set<String> rowKeys = new TreeSet<>();
        for (String[] row : rows) {
            // The category is the text before the first dot, for example "memorythrottle" from
            // "memorythrottle.checksPerSecond".
            categories.add(row[0].split("\\.")[0]);
            // Name plus scope identifies a row, so a repeated category yields duplicate keys that
            // the set collapses, and its size falls below the row count.
            rowKeys.add(row[0] + "@" + row[1]);
        }
        assertEquals(Set.of("flusher", "memorythrottle", "eventbus", "engine", "datatransport", "transaction"), categories);
        assertEquals(rows.size(), rowKeys.size(), "a category was created twice");

        new TunableNotifier().postConfigurationTerminate();
        // After termination the target is no longer registered, so the command fails at target
        // lookup.
        assertEquals("No such target 'tunable'", run("get tunable").failure());
    }

    @Test
    void getListsEveryTunableWithScopeCurrentAndInitialValue() {
        Result result = run("get tunable");
        assertNull(result.failure());
        assertEquals(List.of("Tunable", "Scope", "Current Value", "Initial Value"), result.columns());
        // 11 node-wide tunables once, 5 engine tunables for each of the 2 engines
        assertEquals(21, result.rows().size());
        assertRow(result.rows(), "transaction.timeoutSeconds", "Node", "60", "60");
        assertRow(result.rows(), "engine.timerParallelism", ADMINISTRATION, "1", "1");
        assertRow(result.rows(), "engine.timerParallelism", ENGINE, "1", "1");
        // The full listing leaves out the trace filters, although a name= query still returns
        // them, as the next tests show.
        for (String[] row : result.rows()) {
            assertFalse(row[0].contains(".trace"), row[0]);
        }
    }

    @Test
    void getCategoryListsOneCategory() {
        List<String[]> rows = rows("get tunable category=memorythrottle");
        assertEquals(2, rows.size());
        // Initial values match the stub fields, for example 50 and 10 in MemoryThrottleAPI.
        assertRow(rows, "memorythrottle.thresholdPercentage", "Node", "50", "50");
        assertRow(rows, "memorythrottle.checksPerSecond", "Node", "10", "10");

        assertEquals("No such category 'nothing'", run("get tunable category=nothing").failure());
    }

    @Test
    void getOneTunableByCategoryAndNameOrByFullName() {
        // Category and name are joined into the full name "eventbus.noDestinationTimeoutSeconds".
        List<String[]> rows = rows("get tunable category=eventbus name=noDestinationTimeoutSeconds");
        assertEquals(1, rows.size());
        assertRow(rows, "eventbus.noDestinationTimeoutSeconds", "Node", "10", "10");

        rows = rows("get tunable name=engine.traceDebugFilter");
        // A per-engine tunable gives one row for each engine, so two rows here.
        assertEquals(2, rows.size());
        // The trace filter's initial 0 is shown in hex as "0x0".
        assertRow(rows, "engine.traceDebugFilter", ENGINE, "0x0", "0x0");

        // A name with no dot is refused before any lookup.
        assertEquals("Format of name must be category.tunable", run("get tunable name=engine").failure());
        assertEquals("No such tunable 'engine.nothing'", run("get tunable name=engine.nothing").failure());
        assertEquals("No such tunable 'flusher.nothing'", run("get tunable category=flusher name=nothing").failure());
        // An unknown category inside a full name is reported as an unknown tunable, unlike
        // category= alone, which reports "No such category".
        assertEquals("No such tunable 'nothing.x'", run("get tunable name=nothing.x").failure());
    }

    @Test
    void setNodeWideTunable() {
        assertNull(set("transaction.timeoutSeconds", "30").failure());
        // Only the current value changes; the Initial Value column still shows 60.
        assertRow(rows("get tunable name=transaction.timeoutSeconds"), "transaction.timeoutSeconds", "Node", "30", "60");
    }

    @Test
    void setPerEngineTunableOnOneEngineOrOnEvery() {
        // The set helper appends this text after "value=", giving "value=4 scope=default-engine",
        // so only that engine changes.
        assertNull(set("engine.timerParallelism", "4 scope=" + ENGINE).failure());
        assertEquals("1", current("engine.timerParallelism", ADMINISTRATION));
        assertEquals("4", current("engine.timerParallelism", ENGINE));

        // Without a scope the value goes to every engine.
        assertNull(set("engine.timerParallelism", "7").failure());
        assertEquals("7", current("engine.timerParallelism", ADMINISTRATION));
        assertEquals("7", current("engine.timerParallelism", ENGINE));

        assertEquals("Engine 'nosuch' not found", set("engine.timerParallelism", "5 scope=nosuch").failure());
    }

    @Test
    void resetNodeWideAndPerEngineTunable() {
        set("flusher.flushIntervalSeconds", "5");
        set("engine.maximumDispatchThreads", "50");

        assertNull(run("reset tunable name=flusher.flushIntervalSeconds").failure());
        // 1 is the initial value in FlusherAPI.
        assertEquals("1", current("flusher.flushIntervalSeconds", "Node"));

        assertNull(run("reset tunable name=engine.maximumDispatchThreads scope=" + ENGINE).failure());
        // A scoped reset leaves the other engine at the value that was set.
        assertEquals("50", current("engine.maximumDispatchThreads", ADMINISTRATION));
        assertEquals("2000", current("engine.maximumDispatchThreads", ENGINE));
        assertEquals("Engine 'nosuch' not found",
            run("reset tunable name=engine.maximumDispatchThreads scope=nosuch").failure());

        // An unscoped reset restores every engine.
        assertNull(run("reset tunable name=engine.maximumDispatchThreads").failure());
        assertEquals("2000", current("engine.maximumDispatchThreads", ADMINISTRATION));
    }

    @Test
    void refusedValuesLeaveTheCurrentValue() {
        // Each refused set names the value and the rule it broke, and the current value stays at
        // its initial one.
        assertEquals("Value 'abc' is invalid - it must be an integer", set("transaction.timeoutSeconds", "abc").failure());
        assertEquals("60", current("transaction.timeoutSeconds", "Node"));

        assertEquals("Value '-1' is invalid - it must be positive", set("eventbus.noDestinationTimeoutSeconds", "-1").failure());
        assertEquals("10", current("eventbus.noDestinationTimeoutSeconds", "Node"));

        assertEquals("Value '101' is invalid - it must be between 0 and 100", set("memorythrottle.thresholdPercentage", "101").failure());
        assertEquals("Value '-1' is invalid - it must be between 0 and 100", set("memorythrottle.thresholdPercentage", "-1").failure());
        assertEquals("50", current("memorythrottle.thresholdPercentage", "Node"));

        assertEquals("Value 'yes' is invalid - it must either true or false", set("datatransport.deferredWritesEnabled", "yes").failure());
        assertEquals("true", current("datatransport.deferredWritesEnabled", "Node"));
    }

    @Test
    void zeroIsRefusedForEngineTimersThreadsAndShutdownAndAcceptedElsewhere() {
        // Map.of gives no fixed iteration order, which does not matter here because each entry is
        // checked on its own.
        Map<String, String> initial = Map.of("engine.timerResolutionMilliseconds", "1000", "engine.minimumDispatchThreads", "10",
            "engine.shutdownTimerSeconds", "60");
        for (Map.Entry<String, String> tunable : initial.entrySet()) {
            // The third argument names the tunable in the failure message.
            assertEquals("Value '0' is invalid - it must be positive", set(tunable.getKey(), "0").failure(), tunable.getKey());
            // The default engine is checked because its initial shutdown value is 60; the
            // administration engine would show 30.
            assertEquals(tunable.getValue(), current(tunable.getKey(), ENGINE), tunable.getKey());
        }

        assertNull(set("datatransport.keepAliveSendIntervalSeconds", "0").failure());
        assertEquals("0", current("datatransport.keepAliveSendIntervalSeconds", "Node"));
        // Trace filters accept 0 even though other engine tunables refuse it.
        assertNull(set("engine.traceInfoFilter", "0").failure());
        assertEquals("0x0", current("engine.traceInfoFilter", ENGINE));
    }

    @Test
    void traceFiltersTakeHexAndDecimalAndAreShownInHex() {
        // Hex input is taken as is, so 0xff is shown as 0xff.
        assertNull(set("engine.traceWarningFilter", "0xff scope=" + ENGINE).failure());
        assertEquals("0xff", current("engine.traceWarningFilter", ENGINE));

        assertNull(set("engine.traceFatalFilter", "16 scope=" + ENGINE).failure());
        // Decimal 16 is stored and shown in hex as 0x10.
        assertEquals("0x10", current("engine.traceFatalFilter", ENGINE));
    }

    @Test
    void shutdownTimerStartsShorterOnSystemAdministrationEngine() {
        List<String[]> rows = rows("get tunable name=engine.shutdownTimerSeconds");
        // 30 against 60 follows the engine-name check in EngineAPI.getShutdownTimeoutSeconds.
        assertRow(rows, "engine.shutdownTimerSeconds", ADMINISTRATION, "30", "30");
        assertRow(rows, "engine.shutdownTimerSeconds", ENGINE, "60", "60");
    }

    private static Result run(String line) {
        return NodeHost.execute(line);
    }

    private Result set(String name, String valueAndScope) {
        // The name is recorded before the command runs, so refused sets are reset as well.
        changed.add(name);
        return run("set tunable name=" + name + " value=" + valueAndScope);
    }

    private static List<String[]> rows(String line) {
        Result result = run(line);
        // The command line is the assertion message, so a failing query names itself.
        assertNull(result.failure(), line);
        return result.rows();
    }

    private static String current(String name, String scope) {
        for (String[] row : rows("get tunable name=" + name)) {
            // Scope is column 1 and current value column 2. Node-wide tunables use the scope
            // "Node".
            if (row[1].equals(scope)) {
                return row[2];
            }
        }
        // Thrown when no row has that scope, for example an engine name given for a node-wide
        // tunable.
        throw new AssertionError("No row of " + name + " for " + scope);
    }

    private static void assertRow(List<String[]> rows, String... expected) {
        for (String[] row : rows) {
            // Arrays compare by identity, so both sides are wrapped in lists to compare all four
            // columns element by element.
            if (List.of(row).equals(List.of(expected))) {
                return;
            }
        }
        throw new AssertionError("No row " + List.of(expected));
    }
}
