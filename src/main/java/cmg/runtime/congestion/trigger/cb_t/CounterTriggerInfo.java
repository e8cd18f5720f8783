package cmg.runtime.congestion.trigger.cb_t;

import cmg.runtime.congestion.trigger.TriggerTypeInfo;

/**
 * The counter trigger: the change of a named counter of a configuration.
 */
public final class CounterTriggerInfo extends TriggerTypeInfo {

	private static final long serialVersionUID = 1L;

	private static final CounterTriggerInfo INSTANCE = new CounterTriggerInfo();

	private CounterTriggerInfo() {
		super("Counter", "Counter name", "ConfigurationId", "ConfigurationName", "ConfigurationCollectionId");
	}

	public static CounterTriggerInfo getInstance() {
		return INSTANCE;
	}
}
