/*
 * Answers a PMGetServerInfoCommand under PM_GET_SERVER_INFO, echoing the instance id and server id
 * and carrying the server information as a two-level LinkedHashMap of text in insertion order.
 */
package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;

import java.util.LinkedHashMap;

/**
 * The answer to a PMGetServerInfoCommand: the server information.
 */
public class PMGetServerInfoEvent extends ServerToManagerEvent {

	private static final long serialVersionUID = 1L;

	private final String myServerInstanceId;

	private final int myServerId;

	/**
	 * Not final, so setServerInformation can replace the map after construction; both the
	 * constructor and the setter store the caller's map itself and accept null.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> myServerInformation;

	public PMGetServerInfoEvent(String aServerInstanceId, int aServerId,
			LinkedHashMap<String, LinkedHashMap<String, String>> aServerInformation) {
		super(Methods.PM_GET_SERVER_INFO);
		myServerInstanceId = aServerInstanceId;
		myServerId = aServerId;
		myServerInformation = aServerInformation;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public int getServerId() {
		return myServerId;
	}

	public LinkedHashMap<String, LinkedHashMap<String, String>> getServerInformation() {
		return myServerInformation;
	}

	public void setServerInformation(LinkedHashMap<String, LinkedHashMap<String, String>> aServerInformation) {
		myServerInformation = aServerInformation;
	}
}
