/*
 * Answers a PMStopAllCommand under PM_STOP_ALL_COMMAND, echoing the server id and name that the
 * command named; both fields are final and set only in the constructor.
 */
package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * The answer to a PMStopAllCommand.
 */
public class PMStopAllEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final int myServerId;

	private final String myServerName;

	public PMStopAllEvent(int aServerId, String aServerName) {
		super(Methods.PM_STOP_ALL_COMMAND);
		myServerId = aServerId;
		myServerName = aServerName;
	}

	public int getServerId() {
		return myServerId;
	}

	public String getServerName() {
		return myServerName;
	}
}
