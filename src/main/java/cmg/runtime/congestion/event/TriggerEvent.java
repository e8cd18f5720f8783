package cmg.runtime.congestion.event;

import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;

/**
 * Raised by a trigger when its measured value goes above the max of one of its levels, or
 * back below the min.
 */
public interface TriggerEvent {

	enum EventCause {
		ABOVE_VALUE,
		BELOW_VALUE
	}

	TriggerLevel getTriggerLevel();

	double getTriggeringValue();

	TriggerTypeInfo getFiringTriggerInfo();

	EventCause getCause();
}
