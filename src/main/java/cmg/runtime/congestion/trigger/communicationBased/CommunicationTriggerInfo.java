package cmg.runtime.congestion.trigger.communicationBased;

import cmg.runtime.congestion.trigger.TriggerTypeInfo;

/**
 * The communication trigger: the notifications of an activity, raised by one and ceased by its pair.
 */
public final class CommunicationTriggerInfo extends TriggerTypeInfo {

	private static final long serialVersionUID = 1L;

	private static final CommunicationTriggerInfo INSTANCE = new CommunicationTriggerInfo();

	private CommunicationTriggerInfo() {
		super("Communication", "Activity", "NotificationPair");
	}

	public static CommunicationTriggerInfo getInstance() {
		return INSTANCE;
	}
}
