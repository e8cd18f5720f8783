package cmg.mgmt.alarm.event;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * This is a dummy event which is raised whenever the alarm system is started
 */
public class AlarmHandlerStartEvent extends EventBody {


	/**
	 * Carries no data. Only its type signals that the alarm system started.
	 */
	private static final long serialVersionUID = 2695003543568668681L;

}
