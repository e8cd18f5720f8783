package cmg.mgmt.alarm.event;

import cmg.mgmt.alarm.Alarm;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.util.List;

/**
 * This class is an event which is sent whenever alarm configurations must be changed.
 */
public class AlarmConfigEvent extends EventBody {
	
	private static final long serialVersionUID = -7328243944320659725L;
	private List<Alarm> configs;
	
	/**
	 * @param newConfigs new alarm configurations, the old ones should be removed prior to this call.
	 */
	public AlarmConfigEvent(final List<Alarm> newConfigs) {
		// The list is stored as given, not copied, so later changes by the caller show through
		// getConfigs.
		this.configs = newConfigs;
	}
	
	/**
	 * This returns the new alarm configurations
	 * @return the new alarm configurations
	 */
	public List<Alarm> getConfigs() {
		return this.configs;
	}
}
