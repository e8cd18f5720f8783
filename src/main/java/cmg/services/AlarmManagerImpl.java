/*
 * Requests the active alarm list over the messaging framework and waits for the response, and
 * keeps notification definitions in step with their file. getActiveAlarmList sends the request and
 * blocks on a shared lock until updateActiveAlarmList stores the list from an ACTIVE_ALARM_LIST
 * message and sets the response flag. updateNotificationDefinitions installs new definitions at
 * once, then writes them and flushes queued notifications on a background thread.
 */
package cmg.services;

import cmg.communicationmanager.controller.ManagerResponseHandler;

import com.ericsson.cm.common.faultmanagement.alarm.Alarm;
import com.ericsson.cm.common.faultmanagement.alarm.model.activealarm.ActiveAlarmListRequestEvent;
import com.ericsson.cm.common.faultmanagement.alarm.model.activealarm.ActiveAlarmListResponseCommand;
import com.ericsson.cm.common.faultmanagement.notification.Notification;
import com.ericsson.cm.common.faultmanagement.notification.NotificationDefinitions;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.server.faultmanagement.notification.controller.NotificationDefinitionHandler;
import com.ericsson.cm.server.faultmanagement.notification.controller.NotificationQueueHandler;
import com.ericsson.cm.server.faultmanagement.notification.controller.NotificationSenderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class AlarmManagerImpl implements AlarmManager {
	private Logger myLogger;
	private static final String LOGGER_NAMESPACE = "module.Alarm Management.Alarm Manager";
	/**
	 * Monitor and flag that pair a request in getActiveAlarmList with the response delivered to
	 * updateActiveAlarmList.
	 */
	private Object lock = new Object();
	private boolean responseReceived = false;
	// Active Alarms List
	private List<Alarm> activeAlarmList = new ArrayList<Alarm>();

	// Method to create AlarmManager instance
	public AlarmManagerImpl() {
		// Create a logger
		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
		myLogger.info("AlarmManager created...");
	}

	/**
	 * Get the active alarm list
	 */
	public List<Alarm> getActiveAlarmList() {

		// Blocks with no timeout. An interrupt is printed, restored, and ends the wait.
		MM_Message theActiveAlarmListRequest = MessageFactory
				.createEventMessage();
		theActiveAlarmListRequest.setBody(new ActiveAlarmListRequestEvent());
		synchronized (lock) {
			// The flag is cleared before the request is sent, so a response from an earlier
			// request cannot end this wait.
			responseReceived = false;
		}
		ManagerResponseHandler.getInstance().sendCommandReply(
				theActiveAlarmListRequest);

		// Wait for response
		synchronized (lock) {
			// Waiting in a loop on the flag keeps a spurious wakeup from returning before the list
			// has arrived.
			while (!responseReceived) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
			}
		}

		return activeAlarmList;
	}

	/**
	 * Update the active alarm list with the alarm list received in the message
	 */
	public void updateActiveAlarmList(Message aMessage) {
		// Only responses whose body method is ACTIVE_ALARM_LIST are taken; any other message is
		// ignored and a waiting caller keeps waiting.
		if (aMessage.getBody().getMethod()
				.equals(Methods.ACTIVE_ALARM_LIST)) {

			activeAlarmList = ((ActiveAlarmListResponseCommand) aMessage
					.getBody()).getActiveAlarmList();
			responseReceived = true;
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	public void updateNotificationDefinitions(
			Map<String, NotificationInfo> aNotificationDefinitions) {

		// Definitions are installed in memory before this call returns; the file write and the
		// sending of queued notifications happen later on a new thread, with the queue flushed
		// only after the file update finishes.
		NotificationDefinitions.setNotifications(aNotificationDefinitions);

		final Map<String, NotificationInfo> aNotificationDefinitions2 = aNotificationDefinitions;
		new Thread(new Runnable() {
			public void run() {
				NotificationDefinitionHandler
						.updateNotificationDefinitionsFile(aNotificationDefinitions2);
				processQueuedNotifications();
			}

		}).start();
	}

	/**
	 * Send the queued up notifications
	 */
	private void processQueuedNotifications() {
		// Each dequeued notification is sent in list order through the shared sender.
		List<Notification> theQueuedUpNotifications = NotificationQueueHandler
				.dequeue();

		for (Notification theNotification : theQueuedUpNotifications) {
			NotificationSenderUtil.getNotificationSender()
					.send(theNotification);
		}
	}

	/**
	 * Read the notification definition files.
	 */
	public void readNotificationDefinitions() {
		// read file
		Map<String, NotificationInfo> theNotificationDefinitions = NotificationDefinitionHandler
				.readNotificationDefinitionsFromFile();
		// Replaces the in-memory definitions with those read from file, leaving the notification
		// queue untouched.
		NotificationDefinitions.setNotifications(theNotificationDefinitions);
	}
}
