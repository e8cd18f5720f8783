package cmg.runtime.congestion.trigger.ot_t;

import cmg.runtime.congestion.trigger.TriggerTypeInfo;

/**
 * The transaction trigger: the average number of active transactions of a configuration.
 */
public final class OTTriggerInfo extends TriggerTypeInfo {

	private static final long serialVersionUID = 1L;

	private static final OTTriggerInfo INSTANCE = new OTTriggerInfo();

	private OTTriggerInfo() {
		super("Transaction", "ConfigurationId", "ConfigurationName", "ConfigurationCollectionId");
	}

	public static OTTriggerInfo getInstance() {
		return INSTANCE;
	}
}
