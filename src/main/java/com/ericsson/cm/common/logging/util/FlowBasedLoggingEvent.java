package com.ericsson.cm.common.logging.util;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * The answer to a FlowBasedStatusCommandBody: the server and the status that it now has, or the
 * failure.
 */
public class FlowBasedLoggingEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private String myServer;

	private String myFlowLoggingStatus;

	public FlowBasedLoggingEvent(Methods aMethod) {
		super(aMethod);
	}

	public void setServer(String aServer) {
		myServer = aServer;
	}

	public void setFlowLoggingStatus(String aStatus) {
		myFlowLoggingStatus = aStatus;
	}
}
