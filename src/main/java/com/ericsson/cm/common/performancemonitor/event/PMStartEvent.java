/*
 * Answers a PMStartCommand under PM_START_COMMAND with the same seven fields. Server name,
 * instance id, starter, start time and interval are final, but the series table and the active
 * monitor counts are not, so setNameToSeriesMap and setActiveMonitorCount can replace them after
 * construction.
 */
package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.performancemonitor.NameToSeriesVO;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.Hashtable;
import java.util.Map;

/**
 * The answer to a PMStartCommand: the series that run and the counts of active monitors.
 */
public class PMStartEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final String myServerName;

	private final String myServerInstanceId;

	private final String myStartedBy;

	private final long myStartTime;

	/**
	 * Series by name; each NameToSeriesVO's new value marks it as started (non-zero) or stopped
	 * (0), and the table is stored as given, not copied.
	 */
	private Hashtable<String, NameToSeriesVO> myNameToSeriesMap;

	/**
	 * Counts of active monitors, nested as outer key, then inner key, then count; unlike the
	 * commands' getActiveMonitorCounts, this name has no plural.
	 */
	private Map<String, Map<String, Integer>> myActiveMonitorCount;

	private final long myUpdateFreq;

	public PMStartEvent(String aServerName, String aServerInstanceId, String aStartedBy,
			long aStartTime, Hashtable<String, NameToSeriesVO> aNameToSeriesMap,
			Map<String, Map<String, Integer>> aActiveMonitorCount, long aUpdateFreq) {
		super(Methods.PM_START_COMMAND);
		myServerName = aServerName;
		myServerInstanceId = aServerInstanceId;
		myStartedBy = aStartedBy;
		myStartTime = aStartTime;
		myNameToSeriesMap = aNameToSeriesMap;
		myActiveMonitorCount = aActiveMonitorCount;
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

	public Hashtable<String, NameToSeriesVO> getNameToSeriesMap() {
		return myNameToSeriesMap;
	}

	public void setNameToSeriesMap(Hashtable<String, NameToSeriesVO> aNameToSeriesMap) {
		myNameToSeriesMap = aNameToSeriesMap;
	}

	public Map<String, Map<String, Integer>> getActiveMonitorCount() {
		return myActiveMonitorCount;
	}

	public void setActiveMonitorCount(Map<String, Map<String, Integer>> aActiveMonitorCount) {
		myActiveMonitorCount = aActiveMonitorCount;
	}

	public long getUpdateFreq() {
		return myUpdateFreq;
	}
}
