package cmg.services;

import com.ericsson.cm.common.faultmanagement.alarm.Alarm;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.messagingframework.javabeans.Message;

import java.util.List;
import java.util.Map;

/**
 * Interface to the AlarmManager.
 */
public interface AlarmManager {

	/**
     * Get the active alarm list
     */
    public List<Alarm> getActiveAlarmList();

    /**
     * Update the active alarm list with the alarm list received in the message
     */
    public void updateActiveAlarmList(Message aMessage);

    /**
     * Update the notification definitions, write them to file and process queued notifications
     */
    public void updateNotificationDefinitions(Map<String, NotificationInfo> aNotificationDefinitions);

    /**
     * Read the notification definition files.
     */
    public void readNotificationDefinitions();
}
