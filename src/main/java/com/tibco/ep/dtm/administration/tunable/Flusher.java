package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.tibco.ep.dtm.tunable.FlusherAPI;

/**
 * Flusher category.
 */
public class Flusher extends Category {
    static final private String NAME = "flusher";

    static final private String FLUSHINTERVALSECONDS = "flushIntervalSeconds";

    static final private String MAXIMUMOBJECTSPERTYPE = "maximumObjectsPerType";

    Flusher(String name) {
        super(name);
    }

    /**
     * Returns the single Flusher category instance, creating it if needed. The unique "ByName" key
     * allows at most one match, and no lock is taken (NOLOCK).
     */
    static Flusher getOrCreate() {
        KeyManager<Flusher> keyManager = new KeyManager<>();
        KeyQuery<Flusher> keyQuery = keyManager.createKeyQuery(Flusher.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", NAME);
        keyQuery.defineQuery(keyFieldValueList);
        return keyQuery.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    @Override
    public String[] getTunableNames() {
        return new String[] {
                FLUSHINTERVALSECONDS,
                MAXIMUMOBJECTSPERTYPE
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
            case FLUSHINTERVALSECONDS:
                result = "1";
                break;
            default:
                // Any name other than flushIntervalSeconds reaches here. With assertions disabled,
                // it is treated as maximumObjectsPerType.
                assert name.equals(MAXIMUMOBJECTSPERTYPE);
                result = "0";
                break;
        }
        return result;
    }

    /**
     * Dummy method for coverage metric.
     * @param name Dummy parameter.
     * @param engineName Dummy parameter.
     * @return Null to complete.
     */
    @CoberturaIgnore
    @Override
    public String getTunableInitialValue(String name, String engineName) {
        //dummy for coverage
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
            case FLUSHINTERVALSECONDS:
                result = Integer.toString(FlusherAPI.getFlushIntervalSeconds());
                break;
            default:
                assert name.equals(MAXIMUMOBJECTSPERTYPE);
                // maximumObjectsPerType reads and writes FlusherAPI's per-cache value,
                // getMaximumObjectsPerCache and setMaximumObjectsPerCache.
                result = Integer.toString(FlusherAPI.getMaximumObjectsPerCache());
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
       // Each invalid value returns its message before the FlusherAPI setter runs, so a rejected
       // value changes nothing.
       switch (name){
            case FLUSHINTERVALSECONDS:
                int flushseconds;
                try {
                    flushseconds = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // Zero is accepted; only negative values are rejected.
                if (flushseconds < 0){
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                FlusherAPI.setFlushIntervalSeconds(flushseconds);
                break;

            default:
                assert name.equals(MAXIMUMOBJECTSPERTYPE);
                int maxobjects;
                try {
                    maxobjects = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
                }
                // Zero is accepted, which matches the initial value "0".
                if (maxobjects < 0) {
                    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
                }
                FlusherAPI.setMaximumObjectsPerCache(maxobjects);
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
