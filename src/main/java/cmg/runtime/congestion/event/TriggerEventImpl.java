/*
 * Carries the details of one trigger firing as an event body: the trigger level that fired, the
 * measured value, the cause and the firing trigger's type information, all set once in the
 * constructor and returned unchanged by the getters.
 */
package cmg.runtime.congestion.event;

import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public class TriggerEventImpl extends EventBody implements TriggerEvent{

	private static final long serialVersionUID = 2193696428464838637L;
	
	private final TriggerTypeInfo typeInfo;
	private final TriggerLevel triggerLevel;
	private final double triggerValue;
	private final EventCause eventCause;
	
	/**
	 * Parameter order is level, cause, value, info, unlike the field order;
	 * AbstractTrigger.fireEvent passes its arguments in this order.
	 */
	public TriggerEventImpl(final TriggerLevel pTriggerLevel, final EventCause pEventCause, final double pTriggerValue, final TriggerTypeInfo triggerInfo){
		triggerLevel = pTriggerLevel;
		triggerValue = pTriggerValue;
		typeInfo = triggerInfo;
		eventCause = pEventCause;
	}
	

	public TriggerLevel getTriggerLevel() {
		return triggerLevel;
	}

	public double getTriggeringValue() {
		return triggerValue;
	}
	
	public TriggerTypeInfo getFiringTriggerInfo() {
		return typeInfo;
	}


	/**
	 * @see cmg.runtime.congestion.event.TriggerEvent#getCause()
	 */
	public EventCause getCause() {
		return eventCause;
	}

}
