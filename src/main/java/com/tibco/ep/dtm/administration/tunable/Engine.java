/*
 * Exposes the per-engine tunables of the engine category as strings, on top of the EngineAPI
 * calls. getOrCreate returns the single managed Engine object stored under the unique key name
 * "engine". Every getter, setter and initial-value method switches on the tunable name and passes
 * engineName through to EngineAPI. Setters parse and range-check the text first, and return a
 * message built from a TunableTarget format string, or null once the value is applied. Because
 * getPerEngine returns true, the engine-qualified overloads do the work, and the overloads without
 * an engine only return null.
 */
package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.tibco.ep.dtm.tunable.EngineAPI;

/**
 * Engine category.
 */
public class Engine extends Category {

    /**
     * Key value for the unique ByName key. getOrCreate looks the object up with it, so at most one
     * Engine object exists under this name.
     */
    static final private String NAME = "engine";

    private static final String TIMERPARALLELISM = "timerParallelism";

    private static final String TIMERRESOLUTIONMILLISECONDS = "timerResolutionMilliseconds";

    private static final String MINIMUMDISPATCHTHREADS = "minimumDispatchThreads";

    private static final String MAXIMUMDISPATCHTHREADS = "maximumDispatchThreads";

    private static final String TRACEDEBUGFILTER = "traceDebugFilter";

    private static final String TRACEINFOFILTER = "traceInfoFilter";

    private static final String TRACEWARNINGFILTER = "traceWarningFilter";

    private static final String TRACEFATALFILTER = "traceFatalFilter";

    private static final String SHUTDOWNTIMERSECONDS = "shutdownTimerSeconds";

    Engine(String name) {
        super(name);
    }

    /**
     * Builds a query on the unique ByName key with the field name set to "engine".
     * getOrCreateSingleResult then returns the existing object, or creates one through the key
     * constructor, without taking a lock. Repeated calls yield the same managed object.
     */
    static Engine getOrCreate() {
        KeyManager<Engine> keyManager = new KeyManager<>();
        KeyQuery<Engine> keyQuery = keyManager.createKeyQuery(Engine.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", NAME);
        keyQuery.defineQuery(keyFieldValueList);
        return keyQuery.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    /**
     * Returns all tunables
     * @param engineName Tunable engine name.
     * @return All tunables
     */
    @Override
    public String[] getTunableNames(String engineName) {
        // engineName is not used, so every engine reports the same nine names in this order. Each
        // name matches a case in the switch statements below.
        return new String[] {
                TIMERPARALLELISM,
                TIMERRESOLUTIONMILLISECONDS,
                MINIMUMDISPATCHTHREADS,
                MAXIMUMDISPATCHTHREADS,
                TRACEDEBUGFILTER,
                TRACEINFOFILTER,
                TRACEWARNINGFILTER,
                TRACEFATALFILTER,
                SHUTDOWNTIMERSECONDS
        };
    }

    @Override
    public boolean getPerEngine() {
        // Tells callers to pass an engine name, so they use the two- and three-argument overloads
        // that this class implements.
        return true;
    }

    /**
     * Returns the initial value for the supplied tunable name.
     * @param name the tunable
     * @param engineName Engine name.
     * @return The initial value
     */
    @Override
    public String getTunableInitialValue(String name, String engineName) {
    	String result;
        // A switch on a String throws NullPointerException for a null name. A name that matches no
        // case falls to the default branch, whose assert runs only when assertions are enabled.
        switch(name) {
            case TIMERPARALLELISM:
                result = "1";
                break;
            case TIMERRESOLUTIONMILLISECONDS:
                result = "1000";
                break;
            case MINIMUMDISPATCHTHREADS:
            	result = "10";	
                break;
            case MAXIMUMDISPATCHTHREADS:    
                result = "2000";
                break;
            case SHUTDOWNTIMERSECONDS:
                // Only this case reads engineName, so a null engine name fails only for the
                // shutdown timer. For example, "System::administration" yields "30", while any
                // other engine name such as "System::foo" yields "60".
                if (engineName.equals("System::swcoordadmin") ||
                        engineName.equals("System::administration")) {
                    result = "30";
                }
                else {
                    result = "60";
                }
                break;
            case TRACEDEBUGFILTER:
                // Trace filter defaults are hex strings with a lowercase "0x" prefix. This is the
                // same form getTunable produces and setTunable accepts, so a default can be
                // compared with the current value as text.
                result = "0x0";
                break;
            case TRACEINFOFILTER:
                result = "0x3ffffff";
                break;
            case TRACEWARNINGFILTER:
                result = "0x3ffffff";
                break;
            default:
                assert name.equals(TRACEFATALFILTER);
                result = "0x3ffffff";
                break;
        }
        return result;
        
    }

    /**
     * Dummy method for coverage metric.
     * @param name Dummy parameter.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String getTunableInitialValue(String name) {
        return null;
    }

    /**
     * Returns the value for the supplied tunable name and engine name.
     * @param name the tunable
     * @param engineName Engine name.
     * @return The value.
     */
    @Override
    public String getTunable(String name, String engineName) {
        String result;
        // Dispatches like getTunableInitialValue, but reads the live value for the engine. Timer
        // values come back as long and thread and shutdown counts as int, each rendered in
        // decimal.
        switch(name) {
            case TIMERPARALLELISM:
                result = Long.toString(EngineAPI.getTimerParallelism(engineName));
                break;
            case TIMERRESOLUTIONMILLISECONDS:
                result = Long.toString(EngineAPI.getTimerResolutionMilliseconds(engineName));
                break;
            case MINIMUMDISPATCHTHREADS:
                result = Integer.toString(EngineAPI.getMinimumDispatchThreads(engineName));
                break;
            case MAXIMUMDISPATCHTHREADS:    
                result = Integer.toString(EngineAPI.getMaximumDispatchThreads(engineName));
                break;
            case TRACEDEBUGFILTER:
                // Trace filters are rendered as "0x" plus lowercase hex, so a filter of 255
                // becomes "0xff". Long.toHexString prints a negative long as sixteen
                // two's-complement digits.
                result = "0x" + Long.toHexString(EngineAPI.getTraceDebugFilter(engineName));
                break;
            case TRACEINFOFILTER:
                result = "0x" + Long.toHexString(EngineAPI.getTraceInfoFilter(engineName));
                break;
            case TRACEWARNINGFILTER:
                result = "0x" + Long.toHexString(EngineAPI.getTraceWarningFilter(engineName));
                break;
            case SHUTDOWNTIMERSECONDS:
                // The tunable named shutdownTimerSeconds is read through
                // EngineAPI.getShutdownTimeoutSeconds.
                result = Integer.toString(EngineAPI.getShutdownTimeoutSeconds(engineName));
                break;
            default:
                assert name.equals(TRACEFATALFILTER);
                result = "0x" + Long.toHexString(EngineAPI.getTraceFatalFilter(engineName));
                break;
        }
        return result;
    }

    /**
     * Dummy method for coverage metric.
     * @param name Tunable name.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String getTunable(String name) {
        return null;
    }

    /**
     * Dummy method for coverage metric.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String[] getTunableNames() {
        return null;
    }

    /**
     * Sets the value for the supplied tunable name.
     * @param name the tunable
     * @param engineName Engine name.
     * @param value The supplied value, as a string.
     * @return Error message if there is one, otherwise null.
     */
    @Override
    public String setTunable(String name, String engineName, String value) {
        // Each case follows the same steps: parse, range-check, then call EngineAPI. Any failure
        // returns a message before the setter is reached, so a rejected value leaves the engine
        // unchanged.
        switch (name) {
            case TIMERPARALLELISM:
                int timerparallel;
                try {
                    timerparallel = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // Timer parallelism, timer resolution, both dispatch-thread counts and the
                // shutdown timer require a value above zero, so "0" is rejected here. The trace
                // filters further down accept zero.
                if (timerparallel <= 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                EngineAPI.setTimerParallelism(engineName, timerparallel);
                break;
            case TIMERRESOLUTIONMILLISECONDS:
                int timermilli;
                try {
                    timermilli = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                if (timermilli <= 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                EngineAPI.setTimerResolutionMilliseconds(engineName,timermilli);
                break;
            case MINIMUMDISPATCHTHREADS:
                int mindispatch;
                try {
                    mindispatch = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                if (mindispatch <= 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                EngineAPI.setMinimumDispatchThreads(engineName, mindispatch);
                break;
            case MAXIMUMDISPATCHTHREADS:
                int maxdispatch;
                try {
                    maxdispatch = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                if (maxdispatch <= 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                EngineAPI.setMaximumDispatchThreads(engineName, maxdispatch);
                break;
            case TRACEDEBUGFILTER:
                int tracedebug;
                try {
                    // Only a lowercase "0x" prefix selects base 16, so "0x1f" sets 31, while
                    // "0X1f" is parsed as decimal and returns the integer error. The parsed value
                    // must fit in an int: "0xffffffff" overflows, throws NumberFormatException and
                    // also gets the integer error.
                    if (value.startsWith("0x")) {
                        tracedebug = Integer.parseInt(value.substring(2), 16 );
                    }
                    else {
                        tracedebug = Integer.parseInt(value);
                    }
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // A negative mask gets through parsing as either "-3" or "0x-3", since parseInt
                // accepts a sign after the stripped prefix. This check turns both into the
                // positive-value error.
                if (tracedebug < 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                EngineAPI.setTraceDebugFilter(engineName, tracedebug);
                break;
            case TRACEINFOFILTER:
                int traceinfo;
                try {
                    if (value.startsWith("0x")) {
                        traceinfo = Integer.parseInt(value.substring(2), 16 );
                    }
                    else {
                        traceinfo = Integer.parseInt(value);
                    }
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                if (traceinfo < 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                // Same parse and check as the debug filter, applied to the info filter.
                EngineAPI.setTraceInfoFilter(engineName, traceinfo);
                break;
            case TRACEWARNINGFILTER:
                int tracewarn;
                try {
                    if (value.startsWith("0x")) {
                        tracewarn = Integer.parseInt(value.substring(2), 16 );
                    }
                    else {
                        tracewarn = Integer.parseInt(value);
                    }
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                if (tracewarn < 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                // Same parse and check as the debug filter, applied to the warning filter.
                EngineAPI.setTraceWarningFilter(engineName, tracewarn);
                break;
            case SHUTDOWNTIMERSECONDS:
                int seconds;
                try {
                    seconds = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // Zero is rejected along with negative values, so the shutdown timer can never be
                // set to 0 through this method.
                if (seconds <= 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                // The shutdownTimerSeconds tunable is stored through
                // EngineAPI.setShutdownTimeoutSeconds, which pairs with the getter used in
                // getTunable.
                EngineAPI.setShutdownTimeoutSeconds(engineName, seconds);
                break;
            default:
                // Any name not matched above reaches this branch. It is parsed and stored as the
                // fatal trace filter, and the name is checked only when assertions are enabled.
                assert name.equals(TRACEFATALFILTER);
                int tracefatal;
                try {
                    if (value.startsWith("0x")) {
                        tracefatal = Integer.parseInt(value.substring(2), 16 );
                    }
                    else {
                        tracefatal = Integer.parseInt(value);
                    }
                } catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                if (tracefatal < 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                EngineAPI.setTraceFatalFilter(engineName, tracefatal);
                break;
        }
        // null is the success result that the Category contract defines. Every error path returned
        // a message earlier.
        return null;
    }

    /**
     * Dummy method for coverage metric.
     * @param name Name of tunnable.
     * @param value Value of tunable.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String setTunable(String name, String value) {
        // Engine tunables are per-engine, so setting without an engine name does nothing and
        // reports no error.
        return null;
    }
}
