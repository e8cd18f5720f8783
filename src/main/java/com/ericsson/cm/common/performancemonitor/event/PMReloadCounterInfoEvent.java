/*
 * Answers a PMReloadCounterInfoCommand under PM_RELOAD_COUNTER_INFO with the instance id and the
 * monitors that the server now offers.
 */
package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.LinkedHashMap;

/**
 * The answer to a PMReloadCounterInfoCommand: the performance monitors that the server offers.
 */
public class PMReloadCounterInfoEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final String myServerInstanceId;

	/**
	 * Final and fixed at construction, unlike the settings of PMCreateEvent; the caller's map is
	 * stored itself, with keys in insertion order, each mapping to a string array.
	 */
	private final LinkedHashMap<String, String[]> myAvailableSettings;

	public PMReloadCounterInfoEvent(String aServerInstanceId,
			LinkedHashMap<String, String[]> aAvailableSettings) {
		super(Methods.PM_RELOAD_COUNTER_INFO);
		myServerInstanceId = aServerInstanceId;
		myAvailableSettings = aAvailableSettings;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public LinkedHashMap<String, String[]> getAvailableSettings() {
		return myAvailableSettings;
	}
}
