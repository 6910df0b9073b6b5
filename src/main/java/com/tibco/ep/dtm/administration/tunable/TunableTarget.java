/*
 * Implements the "tunable" management commands get, set and reset on top of the Category objects
 * stored in the node. Every command resolves a category by name through a key lookup. It then
 * branches on getPerEngine: per-engine categories are handled once for each engine listed by
 * EngineAPI, and node-wide categories are handled once with scope "Node". Errors go to
 * commandFailed followed by an immediate return, and commandComplete is reached only when no check
 * failed. Results are rows with four string columns: the dotted tunable name, the scope, the
 * current value and the initial value.
 */
package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.kabira.platform.ManagedObject;
import com.kabira.platform.management.ColumnInfo;
import com.kabira.platform.management.Command;
import com.kabira.platform.management.ManagedEntity;
import com.kabira.platform.management.ManagementTarget;
import com.kabira.platform.management.Parameter;
import com.kabira.platform.management.Target;
import com.tibco.ep.dtm.management.ColumnType;
import com.tibco.ep.dtm.tunable.EngineAPI;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Management target implementation for tunables.
 */
@ManagementTarget(name = "tunable",
    description = "Manage runtime tunable parameters",
    managedEntities = ManagedEntity.TUNING)
public class TunableTarget
    extends Target
{
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(TunableTarget.class);

    /** Name of management target */
    static final String TARGET_NAME = "tunable";

    /** Value of no scope */
    static final String NODE_SCOPE = "Node";

    /** Name of command parameter used to specify the name of a tunable */
    static final String NAME_PARAMETER = "name";
    /** Name of command parameter used to specify the value of a tunable */
    static final String VALUE_PARAMETER = "value";
    /** Name of command parameter used to specify the scope in which an operation takes effect */
    static final String SCOPE_PARAMETER = "scope";
    /** Name of command parameter used to specify the category in which an operation takes effect */
    static final String CATEGORY_PARAMETER = "category";

    /** Name of get command */
    static final String GET_COMMAND = "get";
    /** Name of set command */
    static final String SET_COMMAND = "set";
    /** Name of reset command */
    static final String RESET_COMMAND = "reset";

    // @formatter:off
    /** Column name for tunable */
    static final String TUNABLE_COLUMN = "Tunable";
    /** Column name for scope */
    static final String SCOPE_COLUMN = "Scope";
    /** Column name for current value */
    static final String CURRENT_VALUE_COLUMN = "Current Value";
    /** Column name for initial value */
    static final String INITIAL_VALUE_COLUMN = "Initial Value";

    // Error messages
    static final String ERROR_ENGINE_NOT_FOUND          = "Engine '%s' not found";
    /**
     * These are format patterns with a single %s; categories such as Transaction also format them
     * to build the error strings they return from setTunable.
     */
    static final String ERROR_MUST_BE_POSITIVE          = "Value '%s' is invalid - it must be positive";
    static final String ERROR_MUST_BE_INTEGER           = "Value '%s' is invalid - it must be an integer";
    static final String ERROR_MUST_BE_BOOLEAN           = "Value '%s' is invalid - it must either true or false";
    static final String ERROR_PERCENTAGE                = "Value '%s' is invalid - it must be between 0 and 100";
    static final String ERROR_NO_SUCH_CATEGORY          = "No such category '%s'";
    static final String ERROR_NO_SUCH_TUNABLE           = "No such tunable '%s'";
    /**
     * Reported when a dotted name has no '.', because the split into category and tunable then
     * yields only one token.
     */
    static final String ERROR_NAME_FORMAT               = "Format of name must be category.tunable";
    // @formatter:on

    /**
     * Get tunable values.
     * 
     * @param category Tunable category (optional)
     * @param name Tunable name (optional)
     */
    @Command(description = "Get tunable(s)")
    public void get(
        @Parameter(name = CATEGORY_PARAMETER,
            description = "Tunable category",
            required = false) String category,
        @Parameter(name = NAME_PARAMETER,
            description = "Tunable name",
            required = false) String name)
    {
	// Set column definitions
	setColumns();

	// If no arguments then give me everything
	if ((category == null) && (name == null))
	{
	    // With no filters, it walks every Category instance in the node, including those the
	    // notifier creates.
	    for (Category c : ManagedObject.extent(Category.class))
	    {
		{
		    // Per-engine categories produce one row per engine and tunable, with the engine name
		    // in the Scope column.
		    if (c.getPerEngine())
		    {
			for (String engineName : EngineAPI.getEngines())
			{
			    for (String t : c.getTunableNames(engineName))
			    {
				// Filter out tunables starting with "trace"
				if (!t.startsWith("trace"))
				{
				    // The "" + prefix turns a null current value into the text "null" instead of
				    // failing on the row.
				    addRow(new String[] { c.getName() + "." + t, engineName, "" + c.getTunable(t, engineName), c.getTunableInitialValue(t, engineName) });
				}
			    }
			}
		    }
		    else
		    {
			for (String t : c.getTunableNames())
			{
			    // Node-wide categories list every tunable without the "trace" filter.
			    addRow(new String[] { c.getName() + "." + t, NODE_SCOPE, "" + c.getTunable(t), c.getTunableInitialValue(t) });
			}
		    }
		}
	    }
	}
	else if ((category != null) && (name == null))
	{
	    // Category only: this lists every tunable of that one category.
	    Category c = getCategory(category);
	    if (c == null)
	    {
		commandFailed(String.format(ERROR_NO_SUCH_CATEGORY, category));
		return;
	    }

	    // @formatter:off
	    if (c.getPerEngine())
	    {
		for (String engineName : EngineAPI.getEngines())
		{
		    for (String t : c.getTunableNames(engineName))
		    {
			// Filter out tunables starting with "trace"
			if (!t.startsWith("trace"))
			{
			    addRow(new String[] { c.getName() + "." + t, engineName, "" + c.getTunable(t, engineName), c.getTunableInitialValue(t, engineName) });
			}
		    }
		}
	    }
	    else
	    {
		for (String t : c.getTunableNames())
		{
		    addRow(new String[] { c.getName() + "." + t, NODE_SCOPE, "" + c.getTunable(t), c.getTunableInitialValue(t) });
		}
	    }
	    // @formatter:on
	}
	else if ((category != null) && (name != null))
	{
	    Category c = getCategory(category);
	    if (c == null)
	    {
		// An unknown category here is reported as an unknown tunable, using the full
		// "category.name" text.
		commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, category + "." + name));
		return;
	    }

	    if (c.getPerEngine())
	    {
		boolean found = false;
		for (String engineName : EngineAPI.getEngines())
		{
		    // Emits a row for each engine that exposes the name, and fails only if no engine does.
		    if (Arrays.asList(c.getTunableNames(engineName)).contains(name))
		    {
			addRow(new String[] { c.getName() + "." + name, engineName, "" + c.getTunable(name, engineName), c.getTunableInitialValue(name, engineName) });
			found = true;
		    }
		}

		if (!found)
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, category + "." + name));
		    return;
		}
	    }
	    else
	    {
		if (Arrays.asList(c.getTunableNames()).contains(name))
		{
		    addRow(new String[] { c.getName() + "." + name, NODE_SCOPE, "" + c.getTunable(name), c.getTunableInitialValue(name) });
		}
		else
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, category + "." + name));
		    return;
		}
	    }
	}
	else
	{
	    assert category == null;
	    assert name != null;
	    // Limit 2 splits at the first dot only: "transaction.timeoutSeconds" gives ["transaction",
	    // "timeoutSeconds"], "a.b.c" gives ["a", "b.c"], and "transaction" gives one token, so the
	    // format error follows.
	    String[] tokens = name.split("\\.", 2);
	    if (tokens.length != 2)
	    {
		commandFailed(ERROR_NAME_FORMAT);
		return;
	    }

	    Category c = getCategory(tokens[0]);
	    if (c == null)
	    {
		commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		return;
	    }

	    if (c.getPerEngine())
	    {
		boolean found = false;
		for (String engineName : EngineAPI.getEngines())
		{
		    if (Arrays.asList(c.getTunableNames(engineName)).contains(tokens[1]))
		    {
			addRow(new String[] { c.getName() + "." + tokens[1], engineName, "" + c.getTunable(tokens[1], engineName), c.getTunableInitialValue(tokens[1], engineName) });
			found = true;
		    }
		}

		if (!found)
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		    return;
		}
	    }
	    else
	    {
		if (Arrays.asList(c.getTunableNames()).contains(tokens[1]))
		{
		    addRow(new String[] { c.getName() + "." + tokens[1], NODE_SCOPE, "" + c.getTunable(tokens[1]), c.getTunableInitialValue(tokens[1]) });
		}
		else
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		    return;
		}
	    }
	}

	// Every failure path above returns early, so completion is signalled only for a successful
	// listing.
	commandComplete();
    }

    /**
     * Set column definitions.
     */
    private void setColumns()
    {
	// Set up column definitions
	ColumnInfo.Builder builder = new ColumnInfo.Builder();
	// The builder is reset before each later column so settings do not carry over; the Tunable
	// column is tied to the name parameter, whose dotted value set and reset accept.
	setColumns(List.of( //
	    builder.withName(TUNABLE_COLUMN).withType(ColumnType.STRING).withUniqueIdentifierParameter(NAME_PARAMETER).build(), //
	    builder.reset().withName(SCOPE_COLUMN).withType(ColumnType.STRING).build(), //
	    builder.reset().withName(CURRENT_VALUE_COLUMN).withType(ColumnType.STRING).build(), //
	    builder.reset().withName(INITIAL_VALUE_COLUMN).withType(ColumnType.STRING).build()));
    }

    /**
     * Command to set the value of a tunable.
     * 
     * @param name Name of tunable (mandatory)
     * @param value Value of tunable (mandatory)
     * @param scope Scope of change (optional, registered engine name)
     */
    @Command(description = "Set tunable")
    public void set(
        @Parameter(name = NAME_PARAMETER,
            description = "Tunable name",
            required = true) String name,
        @Parameter(name = VALUE_PARAMETER,
            description = "Tunable value",
            required = true) String value,
        @Parameter(name = SCOPE_PARAMETER,
            description = "Scope",
            required = false) String scope)
    {
	// Evaluate name
	String[] tokens = name.split("\\.", 2);
	// A name without a dot cannot be split into category and tunable, so the command fails before
	// any lookup.
	if (tokens.length != 2)
	{
	    commandFailed(ERROR_NAME_FORMAT);
	    return;
	}

	// An unknown category is reported with the full dotted name the user gave.
	Category c = getCategory(tokens[0]);
	if (c == null)
	{
	    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
	    return;
	}

	if (c.getPerEngine())
	{
	    // With an explicit scope, the engine must exist and must expose the tunable before
	    // anything is changed.
	    if (scope != null)
	    {
		if (!engineExists(scope))
		{
		    commandFailed(String.format(ERROR_ENGINE_NOT_FOUND, scope));
		    return;
		}

		if (!Arrays.asList(c.getTunableNames(scope)).contains(tokens[1]))
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		    return;
		}

		// The category validates the value; a non-null result is its error message and leaves the
		// command failed.
		String result = c.setTunable(tokens[1], scope, value);
		if (result != null)
		{
		    commandFailed(result);
		    return;
		}

		LOGGER.info("Tunable '" + c.getName() + "." + tokens[1] + "' on engine '" + scope + "' set to '" + value + "'");
	    }
	    else
	    {
		// Without a scope, the value is applied to every engine that exposes the tunable. A
		// validation failure on one engine stops the loop, so engines handled earlier keep the new
		// value.
		boolean found = false;
		for (String engineName : EngineAPI.getEngines())
		{
		    if (Arrays.asList(c.getTunableNames(engineName)).contains(tokens[1]))
		    {
			String result = c.setTunable(tokens[1], engineName, value);
			if (result != null)
			{
			    commandFailed(result);
			    return;
			}
			found = true;

			LOGGER.info("Tunable '" + c.getName() + "." + tokens[1] + "' on engine '" + engineName + "' set to '" + value + "'");
		    }
		}

		// Reached only when no engine exposed the tunable, so nothing was changed.
		if (!found)
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		    return;
		}
	    }
	}
	else
	{
	    // For node-wide categories the scope parameter is ignored.
	    if (!Arrays.asList(c.getTunableNames()).contains(tokens[1]))
	    {
		commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		return;
	    }

	    String result = c.setTunable(tokens[1], value);
	    if (result != null)
	    {
		commandFailed(result);
		return;
	    }

	    // Logged only after setTunable returned null, so the log records only applied changes.
	    LOGGER.info("Tunable '" + c.getName() + "." + tokens[1] + "' set to '" + value + "'");
	}

	commandComplete();
    }

    /**
     * Command to reset the value of a tunable.
     * 
     * @param name Name of tunable (mandatory)
     * @param scope Scope of change (optional, registered engine name)
     */
    @Command(description = "Reset tunable to initial value")
    public void reset(
        @Parameter(name = NAME_PARAMETER,
            description = "Tunable name",
            required = true) String name,
        @Parameter(name = SCOPE_PARAMETER,
            description = "Scope",
            required = false) String scope)
    {
	// Evaluate name
	String[] tokens = name.split("\\.", 2);
	if (tokens.length != 2)
	{
	    commandFailed(ERROR_NAME_FORMAT);
	    return;
	}

	Category c = getCategory(tokens[0]);
	if (c == null)
	{
	    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
	    return;
	}

	if (c.getPerEngine())
	{
	    if (scope != null)
	    {
		if (!engineExists(scope))
		{
		    commandFailed(String.format(ERROR_ENGINE_NOT_FOUND, scope));
		    return;
		}

		if (!Arrays.asList(c.getTunableNames(scope)).contains(tokens[1]))
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		    return;
		}

		// The initial value is routed through setTunable, so it goes through the same parsing and
		// range checks as a user-supplied value.
		String result = c.setTunable(tokens[1], scope, c.getTunableInitialValue(tokens[1], scope));
		if (result != null)
		{
		    commandFailed(result);
		    return;
		}

		// The initial value is fetched again for the message; it names the value that was just
		// applied.
		LOGGER.info("Tunable '" + c.getName() + "." + tokens[1] + "' on engine '" + scope + "' reset to '"
		    + c.getTunableInitialValue(tokens[1], scope) + "'");
	    }
	    else
	    {
		boolean found = false;
		for (String engineName : EngineAPI.getEngines())
		{
		    if (Arrays.asList(c.getTunableNames(engineName)).contains(tokens[1]))
		    {
			// Each engine is reset to its own initial value, which may differ per engine.
			String result = c.setTunable(tokens[1], engineName, c.getTunableInitialValue(tokens[1], engineName));
			if (result != null)
			{
			    commandFailed(result);
			    return;
			}
			found = true;

			LOGGER.info("Tunable '" + c.getName() + "." + tokens[1] + "' on engine '" + engineName + "' reset to '"
			    + c.getTunableInitialValue(tokens[1], engineName) + "'");
		    }
		}

		// Fails only when no engine exposed the tunable; a partial reset returned earlier through
		// the result check.
		if (!found)
		{
		    commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		    return;
		}
	    }

	}
	else
	{
	    if (!Arrays.asList(c.getTunableNames()).contains(tokens[1]))
	    {
		commandFailed(String.format(ERROR_NO_SUCH_TUNABLE, name));
		return;
	    }

	    // For example, "transaction.timeoutSeconds" resets to "60" through Transaction.setTunable.
	    String result = c.setTunable(tokens[1], c.getTunableInitialValue(tokens[1]));
	    if (result != null)
	    {
		commandFailed(result);
		return;
	    }

	    LOGGER.info("Tunable '" + c.getName() + "." + tokens[1] + "' reset to '" + c.getTunableInitialValue(tokens[1]) + "'");
	}

	commandComplete();
    }

    /**
     * Get instance of Category.
     * 
     * @param name Name of Category to retrieve
     * @return The Category
     */
    private Category getCategory(
        String name)
    {
	KeyManager<Category> keyManager = new KeyManager<>();
	KeyQuery<Category> keyQuery = keyManager.createKeyQuery(Category.class, "ByName");
	KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
	keyFieldValueList.add("name", name);
	keyQuery.defineQuery(keyFieldValueList);
	// Looks the category up without a lock through the "ByName" key; every caller treats a null
	// result as an unknown category.
	return keyQuery.getSingleResult(LockMode.NOLOCK);
    }

    /**
     * Determine if engine name exists in the node.
     * 
     * @param engineName The name to compare
     * @return True if the engine name exists
     */
    private boolean engineExists(
        String engineName)
    {
	// Linear scan with a case-sensitive equals over the engines currently reported by EngineAPI;
	// an empty engine list makes every scope unknown.
	for (String e : EngineAPI.getEngines())
	{
	    if (e.equals(engineName))
	    {
		return true;
	    }
	}

	return false;
    }
}
