/*
 * Answers a PMCreateCommand under the same method with the instance id, the server id and the
 * monitoring program. The offered monitors are attached afterwards through setAvailableSettings,
 * so they stay null until they are set.
 */
package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.performancemonitor.MonitoringProgramVO;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.LinkedHashMap;

/**
 * The answer to a PMCreateCommand: the performance monitors that the server offers.
 */
public class PMCreateEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final String myServerInstanceId;

	private final MonitoringProgramVO myMonitoringProgram;

	private final int myServerId;

	/**
	 * Not final and not set by the constructor; each key maps to an array of strings, and
	 * LinkedHashMap keeps the keys in insertion order.
	 */
	private LinkedHashMap<String, String[]> myAvailableSettings;

	/**
	 * Reuses PM_CREATE_COMMAND, the command's own method, instead of a method of its own.
	 */
	public PMCreateEvent(String aServerInstanceId, MonitoringProgramVO aMonitoringProgram,
			int aServerId) {
		super(Methods.PM_CREATE_COMMAND);
		myServerInstanceId = aServerInstanceId;
		myMonitoringProgram = aMonitoringProgram;
		myServerId = aServerId;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public MonitoringProgramVO getMonitoringProgram() {
		return myMonitoringProgram;
	}

	public int getServerId() {
		return myServerId;
	}

	public LinkedHashMap<String, String[]> getAvailableSettings() {
		return myAvailableSettings;
	}

	public void setAvailableSettings(LinkedHashMap<String, String[]> aAvailableSettings) {
		myAvailableSettings = aAvailableSettings;
	}
}
