package com.ericsson.cm.common.faultmanagement.notification;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A notification that a server sends to the manager: its id and its named values, such as
 * "Source" and "AdditionalText". It is serialised, both to the manager and to the queue file
 * that holds it while the manager is away.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int myId;

	private final long myTimeStamp = System.currentTimeMillis();

	private final Map<String, String> myValues = new HashMap<String, String>();

	public Notification(int anId) {
		myId = anId;
	}

	public int getId() {
		return myId;
	}

	/** The time the notification was created, in milliseconds since the epoch. */
	public long getTimeStamp() {
		return myTimeStamp;
	}

	public void setValue(String aName, String aValue) {
		myValues.put(aName, aValue);
	}

	public String getValue(String aName) {
		return myValues.get(aName);
	}
}
