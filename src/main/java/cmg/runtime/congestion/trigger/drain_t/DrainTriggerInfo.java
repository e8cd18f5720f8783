/*
 * Describes the drain trigger as one shared instance, so it can be found by its full name among
 * the supported trigger types.
 */
package cmg.runtime.congestion.trigger.drain_t;

import cmg.runtime.congestion.trigger.TriggerTypeInfo;

/**
 * The drain trigger: a configuration that is being drained.
 */
public final class DrainTriggerInfo extends TriggerTypeInfo {

	private static final long serialVersionUID = 1L;

	private static final DrainTriggerInfo INSTANCE = new DrainTriggerInfo();

	private DrainTriggerInfo() {
		// Each drain level must name its configuration by id, name and collection id; the full
		// name becomes runtime.trigger.Drain.
		super("Drain", "ConfigurationId", "ConfigurationName", "ConfigurationCollectionId");
	}

	public static DrainTriggerInfo getInstance() {
		return INSTANCE;
	}
}
