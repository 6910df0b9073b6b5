/*
 * Before configuration loads, registers the tunable management target and creates the singleton of
 * every tunable category, so the target's by-name lookups and extent scans find them. After
 * configuration terminates, it unregisters the target by its name.
 */
package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.Target;

/**
 * Notifier class used during TunableTarget initialization and termination.
 */
public class TunableNotifier
    extends Notifier
{
    /**
     * Constructor.
     */
    TunableNotifier()
    {
    }

    @Override
    public void preConfigurationInitialize()
    {
	// Register tunable target
	Target.register(TunableTarget.class);

	// Create all tunables
	Flusher.getOrCreate();
	MemoryThrottle.getOrCreate();
	EventBus.getOrCreate();
	Engine.getOrCreate();
	DataTransport.getOrCreate();
	Transaction.getOrCreate();
    }

    @Override
    public void postConfigurationTerminate()
    {
	// Unregister management target
	Target.unregister(TunableTarget.TARGET_NAME);
    }
}
