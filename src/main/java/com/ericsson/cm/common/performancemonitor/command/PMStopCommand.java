/*
 * Builds the PM_STOP_COMMAND body that stops a monitoring program's series on a server. Its fields
 * match PMStartCommand's one for one, so the receiver gets the whole program state: starter, start
 * time, series by name, the manager's active monitor counts and the interval.
 */
package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.performancemonitor.NameToSeriesVO;

import java.util.Hashtable;
import java.util.Map;

/**
 * Stops the series of a monitoring program on a server.
 */
public class PMStopCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final String myServerName;

	private final String myServerInstanceId;

	private final String myStartedBy;

	private final long myStartTime;

	/**
	 * Series whose NameToSeriesVO new value is 0 are the ones to stop; the table is the caller's
	 * own, not a copy.
	 */
	private final Hashtable<String, NameToSeriesVO> myNameToSeriesVO;

	/**
	 * The counts are kept by the manager and passed with each command, nested as outer key, then
	 * inner key, then count, and stored as given.
	 */
	private final Map<String, Map<String, Integer>> myActiveMonitorCounts;

	private final long myUpdateFreq;

	public PMStopCommand(String aServerName, String aServerInstanceId, String aStartedBy,
			long aStartTime, Hashtable<String, NameToSeriesVO> aNameToSeriesVO,
			Map<String, Map<String, Integer>> aActiveMonitorCounts, long aUpdateFreq) {
		super(Methods.PM_STOP_COMMAND);
		myServerName = aServerName;
		myServerInstanceId = aServerInstanceId;
		myStartedBy = aStartedBy;
		myStartTime = aStartTime;
		myNameToSeriesVO = aNameToSeriesVO;
		myActiveMonitorCounts = aActiveMonitorCounts;
		myUpdateFreq = aUpdateFreq;
	}

	public String getServerName() {
		return myServerName;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public String getStartedBy() {
		return myStartedBy;
	}

	public long getStartTime() {
		return myStartTime;
	}

	public Hashtable<String, NameToSeriesVO> getNameToSeriesVO() {
		return myNameToSeriesVO;
	}

	public Map<String, Map<String, Integer>> getActiveMonitorCounts() {
		return myActiveMonitorCounts;
	}

	public long getUpdateFreq() {
		return myUpdateFreq;
	}
}
