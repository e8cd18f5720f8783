package cmg.mgmt.alarm.event;

import cmg.mgmt.alarm.Alarm;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * This is the base class of all alarm events
 */
public class AlarmEvent extends EventBody{


	private static final long serialVersionUID = 1671984230203815425L;
	
	/**
	 * Set only in the constructor. There is no setter.
	 */
	private Alarm alarm;
	
	public AlarmEvent( Alarm newAlarm ) {
		this.alarm = newAlarm;
	}
	
	public Alarm getAlarm() {
		return this.alarm;
	}

	
}
