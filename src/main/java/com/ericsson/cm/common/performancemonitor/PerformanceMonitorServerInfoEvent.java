/*
 * Wraps a ServerInformationRecord, fixed at construction, in an event for the manager; unlike the
 * PM answers that name their command, it passes no method to the ServerToManagerEvent constructor.
 */
package com.ericsson.cm.common.performancemonitor;

import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

/**
 * Sends the manager the server information of a performance monitor task.
 */
public class PerformanceMonitorServerInfoEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final ServerInformationRecord myServerInformationRecord;

	public PerformanceMonitorServerInfoEvent(ServerInformationRecord aServerInformationRecord) {
		myServerInformationRecord = aServerInformationRecord;
	}

	public ServerInformationRecord getServerInformationRecord() {
		return myServerInformationRecord;
	}
}
