/*
 * Builds the PM_GET_SERVER_INFO body that asks a server for its information; PMGetServerInfoEvent
 * answers under the same method and carries back the same instance id and server id.
 */
package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks a server for its server information.
 */
public class PMGetServerInfoCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final String myServerInstanceId;

	private final int myServerId;

	public PMGetServerInfoCommand(String aServerInstanceId, int aServerId) {
		super(Methods.PM_GET_SERVER_INFO);
		myServerInstanceId = aServerInstanceId;
		myServerId = aServerId;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public int getServerId() {
		return myServerId;
	}
}
