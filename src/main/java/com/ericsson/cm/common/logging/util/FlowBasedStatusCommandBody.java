package com.ericsson.cm.common.logging.util;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The command that enables ("enable") or disables ("disable") the flow based logging of a server.
 */
public class FlowBasedStatusCommandBody extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final String myStatus;

	public FlowBasedStatusCommandBody(String aStatus) {
		super(Methods.CLI_SAVE_FLOW_LOGGING_STATUS);
		myStatus = aStatus;
	}

	public String getStatus() {
		return myStatus;
	}
}
