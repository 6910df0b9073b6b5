/*
 * Exposes three node-wide transaction settings (timeout seconds, number of completed transactions
 * and maximum backoff milliseconds) as a tunable category, so the management target can list,
 * read, set and reset them. Reads and writes go straight to TransactionAPI, with every value
 * carried as a decimal string. setTunable returns null on success or a formatted error message,
 * which the target passes to commandFailed. getOrCreate fetches or creates the single instance
 * keyed by the name "transaction". Because getPerEngine returns false, the target only ever calls
 * the node-level overloads, and the engine-scoped overloads just return null.
 */
package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.tibco.ep.dtm.tunable.TransactionAPI;

/**
 * Used to obtain and set runtime tunable parameters for Transaction infrastructure in the node.
 */
public class Transaction
    extends Category
{
    /** Category name of this object */
    private static final String NAME = "transaction";

    // @formatter:off

    /** Tunable - The time, in seconds, that a transaction times out */
    private static final String TIMEOUTSECONDS = "timeoutSeconds";
    /** Tunable - The number of completed transactions */
    private static final String NUMBERCOMPLETEDTRANSACTIONS = "numberCompletedTransactions";
    /** Tunable - The maximum backoff time between transaction retries */
    private static final String MAXIMUMBACKOFFMILLISECONDS = "maximumBackoffMilliseconds";

    // @formatter:on

    /**
     * Constructor.
     * 
     * @param name Name of category
     */
    Transaction(
        String name)
    {
        super(name);
    }

    /**
     * Get Transaction instance or create if it doesn't exist.
     * 
     * @return The Transaction instance
     */
    static Transaction getOrCreate()
    {
        KeyManager<Transaction> keyManager = new KeyManager<>();
        // Looks the category up through its "ByName" key, the same key TunableTarget.getCategory
        // uses, so the instance created here is the one that set, get and reset find.
        KeyQuery<Transaction> keyQuery = keyManager.createKeyQuery(Transaction.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", NAME);
        keyQuery.defineQuery(keyFieldValueList);
        // Returns the existing instance when one already carries this name, so repeated
        // initialization does not duplicate the category; no lock is taken for the lookup.
        return keyQuery.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    @Override
    public String[] getTunableNames()
    {
	// The order here is the order in which rows appear in the target's get output, shown as
	// "transaction.timeoutSeconds" and so on.
	return new String[] { //
	    TIMEOUTSECONDS, //
	    NUMBERCOMPLETEDTRANSACTIONS, //
	    MAXIMUMBACKOFFMILLISECONDS };
    }

    @Override
    public boolean getPerEngine()
    {
	// False makes TunableTarget use the node-level overloads and show "Node" in the Scope column
	// instead of one row per engine.
	return false;
    }

    @Override
    public String getTunable(
        String name)
    {
	// The target only calls this after checking that name is in getTunableNames, so the default
	// branch serves the third tunable; the assert is checked only when assertions are enabled.
	switch (name)
	{
	    case TIMEOUTSECONDS:
		return Integer.toString(TransactionAPI.getTimeoutSeconds());
	    case NUMBERCOMPLETEDTRANSACTIONS:
		return Integer.toString(TransactionAPI.getNumberCompletedTransactions());
	    default:
		assert name.equals(MAXIMUMBACKOFFMILLISECONDS);
		return Integer.toString(TransactionAPI.getMaximumBackoffMilliseconds());
	}
    }

    @Override
    @CoberturaIgnore
    public String getTunable(
        String name,
        String engineName)
    {
	// Never reached through TunableTarget, because getPerEngine is false.
	return null;
    }

    @Override
    public String setTunable(
        String name,
        String value)
    {
	// Each case parses the value, rejects negatives and only then applies it, so a bad value
	// leaves the current setting unchanged.
	switch (name)
	{
	    case TIMEOUTSECONDS:
	    {
		int timeout;
		try
		{
		    timeout = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
		    // Returns the message rather than throwing; for example, value "abc" yields "Value
		    // 'abc' is invalid - it must be an integer".
		    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
		}
		// Only negatives are rejected here, so "0" passes and is applied.
		if (timeout < 0)
		{
		    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
		}
		TransactionAPI.setTimeoutSeconds(timeout);
		break;
	    }
	    case NUMBERCOMPLETEDTRANSACTIONS:
	    {
		int completed;
		try
		{
		    completed = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
		    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
		}
		if (completed < 0)
		{
		    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
		}
		TransactionAPI.setNumberCompletedTransactions(completed);
		break;
	    }
	    default:
	    {
		assert name.equals(MAXIMUMBACKOFFMILLISECONDS);
		int backoff;
		try
		{
		    backoff = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
		    return String.format(TunableTarget.ERROR_MUST_BE_INTEGER, value);
		}
		if (backoff < 0)
		{
		    return String.format(TunableTarget.ERROR_MUST_BE_POSITIVE, value);
		}
		TransactionAPI.setMaximumBackoffMilliseconds(backoff);
		break;
	    }
	}
	// Null tells the target the change succeeded, so it logs the change and completes the command.
	return null;
    }

    @Override
    @CoberturaIgnore
    public String setTunable(
        String name,
        String engineName,
        String value)
    {
	return null;
    }

    @Override
    public String getTunableInitialValue(
        String name)
    {
	// reset feeds these strings back through setTunable; for example, resetting timeoutSeconds
	// calls setTunable("timeoutSeconds", "60"), which parses 60, passes the negative check and
	// applies it.
	switch (name)
	{
	    case TIMEOUTSECONDS:
		return "60";
	    case NUMBERCOMPLETEDTRANSACTIONS:
		return "1000";
	    default:
		assert name.equals(MAXIMUMBACKOFFMILLISECONDS);
		return "10000";

	}
    }

    @Override
    @CoberturaIgnore
    public String getTunableInitialValue(
        String name,
        String engineName)
    {
	return null;
    }

    @Override
    @CoberturaIgnore
    public String[] getTunableNames(
        String engineName)
    {
	return null;
    }
}
