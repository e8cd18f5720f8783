package com.ericsson.cm.common.statistics.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks a server for the data of the statistics log, at the manager's time of request.
 */
public class StatisticLogDataCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final long myManagerTimeOfRequest;

	public StatisticLogDataCommand(long aManagerTimeOfRequest) {
		super(Methods.STATISTIC_LOG_DATA);
		myManagerTimeOfRequest = aManagerTimeOfRequest;
	}

	public long getManagerTimeOfRequest() {
		return myManagerTimeOfRequest;
	}
}
