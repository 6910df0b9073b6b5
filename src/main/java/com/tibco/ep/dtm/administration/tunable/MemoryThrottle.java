package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.tibco.ep.dtm.tunable.MemoryThrottleAPI;

/**
 * Memory throttle category.
 */
public class MemoryThrottle extends Category {

    /**
     * Memory throttle name.
     */
    static final private String NAME = "memorythrottle";

    /**
     * Threshold tunable name.
     */
    static final private String THRESHOLDPERCENTAGE = "thresholdPercentage";

    /**
     * Checks per second tunable name.
     */
    static final private String CHECKSPERSECOND = "checksPerSecond";

    MemoryThrottle(String name) {
        super(name);
    }

    /**
     * Returns the instance of this category, creating it if needed.
     * @return The instance.
     */
    static MemoryThrottle getOrCreate() {
        KeyManager<MemoryThrottle> keyManager = new KeyManager<>();
        KeyQuery<MemoryThrottle> keyQuery = keyManager.createKeyQuery(MemoryThrottle.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", NAME);
        keyQuery.defineQuery(keyFieldValueList);
        // Returns the single MemoryThrottle category instance, creating it if needed. The unique
        // "ByName" key allows at most one match, and no lock is taken (NOLOCK).
        return keyQuery.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    @Override
    public String[] getTunableNames() {
        return new String[] {THRESHOLDPERCENTAGE,
                CHECKSPERSECOND
        };
    }

    /**
     * The tunables are system-wide; the overloads that take an engine name always return null.
     */
    @Override
    public boolean getPerEngine() {
        return false;
    }

    /**
     * Returns the initial value for the supplied tunable name.
     * @param name the tunable
     * @return The initial value
     */
    @Override
    public String getTunableInitialValue(String name) {
        String result;
        switch(name) {
            case THRESHOLDPERCENTAGE:
                // String.valueOf(50) gives "50", the same decimal form that getTunable returns.
                result = String.valueOf(50);
                break;
            default:
                // Any name other than thresholdPercentage reaches here. With assertions disabled,
                // it is treated as checksPerSecond.
                assert name.equals(CHECKSPERSECOND);
                result = String.valueOf(10);
                break;
        }
        return result;
    }

    /**
     * Dummy method for coverage metric.
     * @param name Dummy parameter.
     * @param engineName Dummy parameter.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String getTunableInitialValue(String name, String engineName) {
        return null;
    }

    /**
     * Returns the value for the supplied tunable name.
     * @param name the tunable
     * @return The value
     */
    @Override
    public String getTunable(String name) {
        String result;
        switch(name) {
            case THRESHOLDPERCENTAGE:
                result = Integer.toString(MemoryThrottleAPI.getThresholdPercentage());
                break;
            default:
                assert name.equals(CHECKSPERSECOND);
                // checksPerSecond reads and writes MemoryThrottleAPI's frequency, getFrequency and
                // setFrequency.
                result = Integer.toString(MemoryThrottleAPI.getFrequency());
                break;
        }
        return result;
    }

    /**
     * Dummy method for coverage metric.
     * @param name Dummy parameter.
     * @param engineName Dummy parameter.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String getTunable(String name, String engineName) {
        return null;
    }

    /**
     * Sets the value for the supplied tunable name.
     * @param name the tunable
     * @param value The supplied value, as a string.
     * @return Error message if there is one, otherwise null.
     */
    @Override
    public String setTunable(String name, String value) {
        switch(name){
            case THRESHOLDPERCENTAGE:
                int threshold;
                try {
                    threshold = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // The range is inclusive: "0" and "100" are accepted, while "101" and "-1" are
                // rejected before MemoryThrottleAPI is called.
                if (threshold < 0 || threshold > 100){
                    return String.format(TunableTarget.ERROR_PERCENTAGE, value);
                }
                MemoryThrottleAPI.setThresholdPercentage(threshold);
                break;
            default:
                assert name.equals(CHECKSPERSECOND);
                int checks;
                try {
                    checks = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // Zero is accepted; only negative values are rejected.
                if (checks < 0){
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                MemoryThrottleAPI.setFrequency(checks);
                break;
        }
        return null;
    }

    /**
     * Dummy method for coverage metric.
     * @param name Dummy parameter.
     * @param engineName Dummy parameter.
     * @param value Dummy parameter.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String setTunable(String name, String engineName, String value) {
        return null;
    }

    /**
     * Dummy method for coverage metric.
     * @param engineName Dummy parameter.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String[] getTunableNames(String engineName) {
        return null;
    }

}
