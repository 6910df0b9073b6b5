package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.annotation.Key;
import com.kabira.platform.annotation.KeyField;
import com.kabira.platform.annotation.Managed;

/**
 * Tunable category.
 */
@Managed
@Key(name = "ByName",fields = "name", unique = true)
public abstract class Category {

    /**
     * Category name.
     */
    protected final String name;

    /**
     * Constructor, creates a category.
     * @param name Category name to create.
     */
    public Category(@KeyField(fieldName="name")String name) {
        // The name is the field behind the unique "ByName" key. Each subclass passes one fixed
        // name, so a lookup on that key finds at most one instance of the category.
        this.name = name;
    }

    /**
     * Returns an array of all of the known tunable names for this
     * category.
     * @return Array of tunables.
     */
    public abstract String[] getTunableNames();

    /**
     * Returns an array of all of the known tunable names for this
     * category and a given engine.
     * @param engineName Engine to query.
     * @return Array of tunables.
     */
    public abstract String[] getTunableNames(String engineName);

    /**
     * Returns true if the tunables are per-engine, false if they're
     * system wide.
     * @return True if tunables are per-engine.
     */
    public abstract boolean getPerEngine();

    /**
     * Returns the value of a given tunable.
     * @param tunableName Tunable name to query.
     * @return Tunable value.
     */
    public abstract String getTunable(String tunableName);

    /**
     * Returns the value of a given tunable for the specified engine.
     * @param engineName Engine to query.
     * @param tunableName Tunable name to query.
     * @return Tunable value.
     */
    public abstract String getTunable(String tunableName, String engineName);

    /**
     * Sets the value of a given tunable.
     * @param tunableName Tunable name to set.
     * @param newValue New value to set.
     * @return Returns null if set was successful or a string if not.
     */
    public abstract String setTunable(String tunableName, String newValue);

    /**
     * Sets the value of a given tunable for a given engine.
     * @param tunableName Tunable name to set.
     * @param engineName  Engine to query.
     * @param newValue New value to set.
     * @return Returns null if set was successful or a string if not.
     */
    public abstract String setTunable(String tunableName, String engineName, String newValue);

    /**
     * Returns the starting value of a given tunable for an engine.
     * @param tunableName Tunable name to query.
     * @param engineName Name of engine to query.
     * @return Tunable initial value.
     */
    public abstract String getTunableInitialValue(String tunableName, String engineName);

    /**
     * Returns the starting value of a given tunable.
     * @param tunableName Tunable name to query.
     * @return Tunable initial value.
     */
    public abstract String getTunableInitialValue(String tunableName);

    /**
     * Package-private accessor. The name is final and is set only by the constructor.
     */
    String getName() {
        return this.name;
    }
}
