package cmg.runtime.congestion.trigger;

import cmg.runtime.congestion.trigger.cb_t.CounterTriggerInfo;
import cmg.runtime.congestion.trigger.communicationBased.CommunicationTriggerInfo;
import cmg.runtime.congestion.trigger.drain_t.DrainTriggerInfo;
import cmg.runtime.congestion.trigger.ot_t.OTTriggerInfo;
import cmg.runtime.congestion.trigger.qb_t.QBTriggerInfo;

/**
 * The types of trigger that this server has.
 */
public final class SupportedTriggers {

	private SupportedTriggers() {
	}

	/**
	 * @return the information of the trigger with that fully qualified name, null if there is
	 *         none
	 */
	public static TriggerTypeInfo locateTriggerInfo(String triggerFQName) {
		final TriggerTypeInfo[] infos = { OTTriggerInfo.getInstance(), CounterTriggerInfo.getInstance(),
				QBTriggerInfo.getInstance(), DrainTriggerInfo.getInstance(), CommunicationTriggerInfo.getInstance() };
		for (TriggerTypeInfo info : infos) {
			if (info.getFQTriggerName().equals(triggerFQName)) {
				return info;
			}
		}
		return null;
	}
}
