/*
 * Echoes the server name, address and type of a counters request, which are fixed at construction.
 * It also carries the counter list, which is set afterwards, so the list may still be null when
 * read.
 */
package com.ericsson.cm.common.statistics.event;

import cmg.services.counter.Counter;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.ServerType;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.List;

/**
 * The answer to a GetServerStatisticCountersCommand: the counters of the server.
 */
public class ServerStatisticCountersEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final String myServerName;

	private final String myServerIp;

	private final ServerType myServerType;

	/**
	 * Not final and not set by the constructor, so it is null until setCounters runs. The list
	 * passed in is stored as is, so later changes to that list show through getCounters.
	 */
	private List<Counter> myCounters;

	public ServerStatisticCountersEvent(String aServerName, String aServerIp,
			ServerType aServerType) {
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

	public List<Counter> getCounters() {
		return myCounters;
	}

	public void setCounters(List<Counter> aCounters) {
		myCounters = aCounters;
	}
}
