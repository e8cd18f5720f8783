package com.ericsson.cm.common.reporting.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * The answer to a ReportsStatusUpdateCommand: whether the server could save the new states.
 */
public class ServerReportStatusUpdateEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final boolean myFileUpdated;

	public ServerReportStatusUpdateEvent(boolean aFileUpdated) {
		super(Methods.UPDATE_REPORTS_STATUS);
		myFileUpdated = aFileUpdated;
	}

	public boolean isFileUpdated() {
		return myFileUpdated;
	}
}
