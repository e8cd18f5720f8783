package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.performancemonitor.PerformanceMonitorRecord;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.ArrayList;

/**
 * Sends the manager the readings of a run of a performance monitor task.
 */
public class PerformanceMonitorEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final ArrayList<PerformanceMonitorRecord> myRecords;

	public PerformanceMonitorEvent(ArrayList<PerformanceMonitorRecord> aRecords) {
		myRecords = aRecords;
	}

	public ArrayList<PerformanceMonitorRecord> getRecords() {
		return myRecords;
	}
}
