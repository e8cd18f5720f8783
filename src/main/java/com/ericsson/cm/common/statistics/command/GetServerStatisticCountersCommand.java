/*
 * Carries the name, address and type of one server as a request for its counters; all three are
 * fixed at construction. ServerStatisticCountersEvent, whose constructor takes the same three
 * values, is the answer.
 */
package com.ericsson.cm.common.statistics.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.ServerType;

/**
 * Asks a server for its counters.
 */
public class GetServerStatisticCountersCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final String myServerName;

	private final String myServerIp;

	private final ServerType myServerType;

	public GetServerStatisticCountersCommand(String aServerName, String aServerIp,
			ServerType aServerType) {
		// ServerStatisticCountersEvent uses this same method tag.
		super(Methods.GET_SERVER_STATISTIC_COUNTERS);
		myServerName = aServerName;
		myServerIp = aServerIp;
		myServerType = aServerType;
	}

	public String getServerName() {
		return myServerName;
	}

	public String getServerIp() {
		return myServerIp;
	}

	public ServerType getServerType() {
		return myServerType;
	}
}
