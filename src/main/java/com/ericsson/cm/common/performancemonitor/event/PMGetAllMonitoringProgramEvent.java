/*
 * Reports the monitors a server offers under PM_GET_AVAILABLE_MONITORING_PROGRAM. The constructor
 * takes no settings, so they stay null until setAvailableSettings fills them, each key mapping to
 * a string array in insertion order.
 */
package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.LinkedHashMap;

/**
 * The performance monitors that the server offers.
 */
public class PMGetAllMonitoringProgramEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String[]> myAvailableSettings;

	public PMGetAllMonitoringProgramEvent() {
		super(Methods.PM_GET_AVAILABLE_MONITORING_PROGRAM);
	}

	public LinkedHashMap<String, String[]> getAvailableSettings() {
		return myAvailableSettings;
	}

	public void setAvailableSettings(LinkedHashMap<String, String[]> aAvailableSettings) {
		myAvailableSettings = aAvailableSettings;
	}
}
