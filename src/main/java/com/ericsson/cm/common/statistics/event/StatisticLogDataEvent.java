package com.ericsson.cm.common.statistics.event;

import cmg.services.counter.Counter;
import cmg.services.performance.MeterStatisticsHolder;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.List;
import java.util.Map;

/**
 * The data of the statistics log of a server: its counters, the meters of its configurations and
 * the readings of its performance monitors. The manager time is -1 when the server sends it on its
 * own.
 */
public class StatisticLogDataEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final List<Counter> myCounters;

	private final Map<String, Map<String, MeterStatisticsHolder>> myMeters;

	private final String myServerInformation;

	private final long myManagerTimeOfRequest;

	private final String myServerName;

	private final String myHostAddress;

	public StatisticLogDataEvent(List<Counter> aCounters,
			Map<String, Map<String, MeterStatisticsHolder>> aMeters, String aServerInformation,
			long aManagerTimeOfRequest, String aServerName, String aHostAddress) {
		super(Methods.STATISTIC_LOG_DATA);
		myCounters = aCounters;
		myMeters = aMeters;
		myServerInformation = aServerInformation;
		myManagerTimeOfRequest = aManagerTimeOfRequest;
		myServerName = aServerName;
		myHostAddress = aHostAddress;
	}

	public List<Counter> getCounters() {
		return myCounters;
	}

	public Map<String, Map<String, MeterStatisticsHolder>> getMeters() {
		return myMeters;
	}

	public String getServerInformation() {
		return myServerInformation;
	}

	public long getManagerTimeOfRequest() {
		return myManagerTimeOfRequest;
	}

	public String getServerName() {
		return myServerName;
	}

	public String getHostAddress() {
		return myHostAddress;
	}
}
