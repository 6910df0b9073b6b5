package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.tibco.ep.dtm.tunable.EventBusAPI;

/**
 * Event bus metamodel category.
 */
public class EventBus extends Category {

    /**
     * Event bus name.
     */
    static final private String NAME = "eventbus";

    /**
     * Tunable name.
     */
    static final private String NODESTINATIONTIMEOUTSECONDS = "noDestinationTimeoutSeconds";

    EventBus(String name) {
        super(name);
    }

    /**
     * Returns the instance of this category, creating it if needed.
     * @return The instance.
     */
    static EventBus getOrCreate() {
        KeyManager<EventBus> keyManager = new KeyManager<>();
        KeyQuery<EventBus> keyQuery = keyManager.createKeyQuery(EventBus.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", NAME);
        keyQuery.defineQuery(keyFieldValueList);
        // Returns the single EventBus category instance, creating it if needed. The unique
        // "ByName" key allows at most one match, and no lock is taken (NOLOCK).
        return keyQuery.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    /**
     * Returns all the defined tunables
     * @return All the defined tunables.
     */
    @Override
    public String[] getTunableNames() {
        return new String[] {NODESTINATIONTIMEOUTSECONDS
        };
    }

    /**
     * The tunable is system-wide, so only the overloads without an engine name return values.
     */
    @Override
    public boolean getPerEngine() {
        return false;
    }

    /**
     * Returns the value for the supplied tunable name.
     * @param name the tunable
     * @return The value
     */
    @Override
    public String getTunable(String name) {
        // There is only one tunable, and the assert is the only name check. With assertions
        // disabled, any name returns the no-destination timeout.
        assert name.equals(NODESTINATIONTIMEOUTSECONDS);
        return Integer.toString(EventBusAPI.getNoDestinationTimeoutSeconds());
    }

    /**
     * Sets the value for the supplied tunable name.
     * @param name the tunable
     * @param value The supplied value, as a string.
     * @return Error message if there is one, otherwise null.
     */
    @Override
    public String setTunable(String name, String value) {
        // With assertions disabled, any name sets the no-destination timeout.
        assert name.equals(NODESTINATIONTIMEOUTSECONDS);

        int v;
        try {
            v = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
        }
        // Zero is accepted; only negative values are rejected. The value is returned as an error
        // before the EventBusAPI call, so a rejected value changes nothing.
        if (v < 0) {
            return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
        }
        EventBusAPI.setNoDestinationTimeoutSeconds(v);
        return null;
    }

    /**
     * Returns the initial value for the supplied tunable name.
     * @param name the tunable
     * @return The initial value
     */
    @Override
    public String getTunableInitialValue(String name) {
        assert name.equals(NODESTINATIONTIMEOUTSECONDS);
        // The initial value is in the same decimal form that getTunable returns.
        return "10";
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
     * Dummy method for coverage metric.
     * @param engineName Dummy parameter.
     * @return Always returns null.
     */
    @CoberturaIgnore
    @Override
    public String[] getTunableNames(String engineName) {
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
}
