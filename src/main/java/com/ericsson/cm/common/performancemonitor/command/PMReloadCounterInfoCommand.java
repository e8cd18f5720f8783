/*
 * Builds the PM_RELOAD_COUNTER_INFO body that asks a server to list its monitors again; only the
 * instance id is sent, and PMReloadCounterInfoEvent answers with the same method and id.
 */
package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks a server for its performance monitors again.
 */
public class PMReloadCounterInfoCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final String myServerInstanceId;

	public PMReloadCounterInfoCommand(String aServerInstanceId) {
		super(Methods.PM_RELOAD_COUNTER_INFO);
		myServerInstanceId = aServerInstanceId;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}
}
