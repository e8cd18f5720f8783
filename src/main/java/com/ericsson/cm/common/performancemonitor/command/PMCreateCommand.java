/*
 * Builds the PM_CREATE_COMMAND body that asks a server which monitors a new monitoring program may
 * use; the instance id and numeric server id are fixed at construction.
 */
package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks a server for the performance monitors that a new monitoring program may use.
 */
public class PMCreateCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final String myServerInstanceId;

	private final int myServerId;

	public PMCreateCommand(String aServerInstanceId, int aServerId) {
		// PMCreateEvent answers under this same method, so receiver and sender match on it.
		super(Methods.PM_CREATE_COMMAND);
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
