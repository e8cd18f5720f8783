package cmg.runtime.congestion.trigger;

import java.util.List;

/**
 * Keeps the triggers of this server by their fully qualified names.
 */
public interface TriggerManager {

	/**
	 * @return the trigger, null if none has that name
	 */
	Trigger getTrigger(String triggerFQName);

	void addTrigger(Trigger trigger);

	void removeTrigger(Trigger trigger);

	List<TriggerTypeInfo> getTriggers();
}
