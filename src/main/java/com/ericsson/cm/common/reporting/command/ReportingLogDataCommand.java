package com.ericsson.cm.common.reporting.command;

import com.ericsson.cm.common.audit.DeployedNodeInformation;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks a server for the counters of its reports.
 */
public class ReportingLogDataCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final DeployedNodeInformation myOnlineServer;

	public ReportingLogDataCommand(DeployedNodeInformation aOnlineServer) {
		super(Methods.REPORTING_LOG_DATA);
		myOnlineServer = aOnlineServer;
	}

	public DeployedNodeInformation getOnlineServer() {
		return myOnlineServer;
	}
}
