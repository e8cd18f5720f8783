package cmg.runtime.congestion.trigger.qb_t;

import cmg.runtime.congestion.trigger.TriggerTypeInfo;

/**
 * The queue trigger: the average number of active transactions of the server.
 */
public final class QBTriggerInfo extends TriggerTypeInfo {

	private static final long serialVersionUID = 1L;

	private static final QBTriggerInfo INSTANCE = new QBTriggerInfo();

	private QBTriggerInfo() {
		super("Queue");
	}

	public static QBTriggerInfo getInstance() {
		return INSTANCE;
	}
}
