package cmg.runtime.congestion.trigger;

import cmg.runtime.congestion.model.TriggerLevel;

/**
 * A trigger measures one value and raises or ceases the trigger levels given to it.
 */
public interface Trigger {

	TriggerTypeInfo getTriggerInfo();

	SamplingSchema getSamplingSchema();

	/**
	 * @throws IllegalArgumentException when the level lacks a required argument or has wrong
	 *             bounds
	 */
	void addLevel(TriggerLevel triggerLevel) throws IllegalArgumentException;

	void removeLevel(TriggerLevel triggerLevel);

	/**
	 * Called when the trigger is initialised, before it registers with the trigger manager.
	 */
	void localInitialise() throws Exception;
}
