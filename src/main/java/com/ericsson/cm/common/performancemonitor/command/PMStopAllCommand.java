/*
 * Builds the PM_STOP_ALL_COMMAND body that stops every monitor of one server, named by both its
 * numeric id and its name; PMStopAllEvent answers with the same pair under the same method.
 */
package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Stops all the monitors of a server.
 */
public class PMStopAllCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final int myServerId;

	private final String myServerName;

	public PMStopAllCommand(int aServerId, String aServerName) {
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
