/*
 * Wraps one Notification in a ServerToManagerEvent so it can travel to the manager; the event only
 * holds it and hands it back unchanged.
 */
package com.ericsson.cm.common.faultmanagement.notification.model;

import com.ericsson.cm.common.faultmanagement.notification.Notification;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * Carries a notification of a server to the manager.
 */
public class ServerNotificationEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by the constructor, which does not check it, so it may be null.
	 */
	private final Notification myNotification;

	public ServerNotificationEvent(Notification aNotification) {
		myNotification = aNotification;
	}

	public Notification getNotification() {
		return myNotification;
	}
}
