package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.tibco.ep.dtm.tunable.DistributionAPI;

/**
 * Metamodel view of DataTransport tunables.
 */
public class DataTransport extends Category {

    /**
     * This is the "ByName" key value that getOrCreate looks up. If it changes, getOrCreate no
     * longer finds an instance stored under the old name and creates a new one instead.
     */
    static final private String NAME = "datatransport";

    /**
     * Keepalive tunable name.
     */
    static final private String KEEPALIVESENDINTERVAL = "keepAliveSendIntervalSeconds";

    /**
     * Non-responsive tunable name.
     */
    static final private String NONRESPONSETIMEOUTSECONDS = "nonResponseTimeoutSeconds";

    /**
     * Deferred writes tunable name.
     */
    static final private String DEFERREDWRITESENABLED = "deferredWritesEnabled";

    DataTransport(String name) {
        super(name);
    }

    /**
     * Returns the instance of this category, creating it if needed.
     * @return The instance.
     */
    static DataTransport getOrCreate() {
        // The unique "ByName" key means at most one match. getOrCreateSingleResult returns that
        // match or creates it, and takes no lock on the result (NOLOCK).
        KeyManager<DataTransport> keyManager = new KeyManager<>();
        KeyQuery<DataTransport> keyQuery = keyManager.createKeyQuery(DataTransport.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", NAME);
        keyQuery.defineQuery(keyFieldValueList);
        return keyQuery.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    /**
     * Returns all tunables
     * @return All tunables
     */
    @Override
    public String[] getTunableNames() {
        return new String[] {
                KEEPALIVESENDINTERVAL,
                NONRESPONSETIMEOUTSECONDS,
                DEFERREDWRITESENABLED
        };
    }

    /**
     * The tunables are system-wide, so callers must use the overloads without an engine name. The
     * engine overloads here always return null.
     */
    @Override
    public boolean getPerEngine() {
        return false;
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
     * Returns the initial value for the supplied tunable name.
     * @param name the tunable
     * @return The initial value
     */
    @Override
    public String getTunableInitialValue(String name) {
        // Each initial value uses the same string form that getTunable produces for that tunable.
        // For example, "true" matches Boolean.toString.
        String result;
        switch(name) {
            case KEEPALIVESENDINTERVAL:
                result = "1";
                break;
            case NONRESPONSETIMEOUTSECONDS:
                result = "2";
                break;
            default:
                // Any name that is not matched falls through to here. With assertions disabled, an
                // unknown name is treated as deferredWritesEnabled. A null name throws
                // NullPointerException from the switch.
                assert name.equals(DEFERREDWRITESENABLED);
                result = "true";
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
     * Returns the value for the supplied tunable name.
     * @param name the tunable
     * @return The value
     */
    @Override
    public String getTunable(String name) {
        String result;
        switch(name) {
            case KEEPALIVESENDINTERVAL:
                result = Integer.toString(DistributionAPI.getKeepAliveSendIntervalSeconds());
                break;
            case NONRESPONSETIMEOUTSECONDS:
                result = Integer.toString(DistributionAPI.getNonResponseTimeoutSeconds());
                break;
            default:
                assert name.equals(DEFERREDWRITESENABLED);
                result = Boolean.toString(DistributionAPI.getDeferredWritesEnabled());
                break;
        }
        return result;
    }

    /**
     * Sets the value for the supplied tunable name.
     * @param name the tunable
     * @param value The supplied value, as a string.
     * @return Error message if there is one, otherwise null.
     */
    @Override
    public String setTunable(String name, String value) {
        // Every invalid value returns its message before the DistributionAPI setter runs, so a
        // rejected value changes nothing.
        switch(name) {
            case KEEPALIVESENDINTERVAL:
                int keepalive;
                try {
                    keepalive = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // Zero is accepted; only negative values are rejected.
                if (keepalive < 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                DistributionAPI.setKeepAliveSendIntervalSeconds(keepalive);
                break;
            case NONRESPONSETIMEOUTSECONDS:
                int nonresponse;
                try {
                    nonresponse = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                if (nonresponse < 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                DistributionAPI.setNonResponseTimeoutSeconds(nonresponse);
                break;
            default:
                assert name.equals(DEFERREDWRITESENABLED);
                // The check ignores case, so "TRUE" or "False" passes. Boolean.parseBoolean also
                // ignores case, so "TRUE" sets true. A null value throws NullPointerException
                // here.
                if (!value.toLowerCase().equals("true") && !value.toLowerCase().equals("false")) {
                    return String.format(TunableTarget.ERROR_MUST_BE_BOOLEAN, value);
                }
                DistributionAPI.setDeferredWritesEnabled(Boolean.parseBoolean(value));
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

}
