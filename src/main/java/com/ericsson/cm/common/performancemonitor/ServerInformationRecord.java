/*
 * Holds a server's name, its instance id and its information as a two-level map, where each outer
 * key leads to an inner map of key-to-value text; LinkedHashMap keeps both levels in insertion
 * order.
 */
package com.ericsson.cm.common.performancemonitor;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The information of a server that goes with each run of a performance monitor task.
 */
public class ServerInformationRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myServerName;

	private final String myServerInstanceId;

	/**
	 * The map is stored and returned itself, not copied, so a change the caller makes after
	 * construction shows through the record.
	 */
	private final LinkedHashMap<String, LinkedHashMap<String, String>> myServerInformation;

	public ServerInformationRecord(String aServerName, String aServerInstanceId,
			LinkedHashMap<String, LinkedHashMap<String, String>> aServerInformation) {
		myServerName = aServerName;
		myServerInstanceId = aServerInstanceId;
		myServerInformation = aServerInformation;
	}

	public String getServerName() {
		return myServerName;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public LinkedHashMap<String, LinkedHashMap<String, String>> getServerInformation() {
		return myServerInformation;
	}
}
