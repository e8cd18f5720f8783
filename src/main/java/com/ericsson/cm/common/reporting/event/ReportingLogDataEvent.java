/*
 * Reports a server's report counters to the manager under REPORTING_LOG_DATA, the same method as
 * the ReportingLogDataCommand that asks for them. The server name and its host address and name
 * travel with the counters, and all four values are fixed at construction.
 */
package com.ericsson.cm.common.reporting.event;

import cmg.services.counter.Counter;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.List;

/**
 * Sends the manager the counters of the reports of a server.
 */
public class ReportingLogDataEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The list is kept as passed; the event does not copy it.
	 */
	private final List<Counter> myCounters;

	private final String myServerName;

	private final String myHostAddress;

	private final String myHostName;

	public ReportingLogDataEvent(List<Counter> aCounters, String aServerName, String aHostAddress,
			String aHostName) {
		super(Methods.REPORTING_LOG_DATA);
		myCounters = aCounters;
		myServerName = aServerName;
		myHostAddress = aHostAddress;
		myHostName = aHostName;
	}

	public List<Counter> getCounters() {
		return myCounters;
	}

	public String getServerName() {
		return myServerName;
	}

	public String getHostAddress() {
		return myHostAddress;
	}

	public String getHostName() {
		return myHostName;
	}
}
