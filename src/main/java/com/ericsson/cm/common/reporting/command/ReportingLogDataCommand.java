package com.ericsson.cm.common.reporting.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

import java.io.Serializable;

/**
 * Asks a server for the counters of its reports.
 */
public class ReportingLogDataCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final OnlineServer myOnlineServer;

	public ReportingLogDataCommand(OnlineServer aOnlineServer) {
		super(Methods.REPORTING_LOG_DATA);
		myOnlineServer = aOnlineServer;
	}

	public OnlineServer getOnlineServer() {
		return myOnlineServer;
	}

	/** The server that the manager asks, as the manager knows it. */
	public static class OnlineServer implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String myHostName;

		public OnlineServer(String aHostName) {
			myHostName = aHostName;
		}

		public String getHostName() {
			return myHostName;
		}
	}
}
