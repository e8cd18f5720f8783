/*
 * Carries an alarm version string, an updated-info flag and an implementing class name as an event
 * body; all three are set only in the constructor and read back through the getters.
 */
package cmg.mgmt.alarm.event;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * An event which is sent to clients when the AlarmProfile is updated
 *
 */
public class AlarmProfileEvent extends EventBody{


	private static final long serialVersionUID = 1505155719284326063L;
	private String alarmVersion;
	private boolean updatedInfo;
	private final String implementingClass;
	
	
	/**
	 * Values are stored exactly as given, with no null or format check.
	 */
	public AlarmProfileEvent(String alarmVersion, boolean updatedInfo, String implementingClass){
		this.alarmVersion = alarmVersion;
		this.updatedInfo = updatedInfo;
		this.implementingClass = implementingClass;
	}
	
	public String getAlarmVersion() {
		return this.alarmVersion;
	}
	
	public boolean getUpdatedInfo() {
		return this.updatedInfo;
	}
	
	public String getImplementingClass() {
		return this.implementingClass;
	}
	
}
