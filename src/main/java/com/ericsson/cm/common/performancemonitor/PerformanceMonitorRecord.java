/*
 * Holds one immutable reading: the server and instance it came from, the monitor's name, its
 * value, when it was taken and an error code. Every field is final and set only by the
 * constructor, and the class is serializable, so a reading can travel inside a message.
 */
package com.ericsson.cm.common.performancemonitor;

import java.io.Serializable;

/**
 * One reading of a performance monitor on a server.
 */
public class PerformanceMonitorRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myServerName;

	private final String myServerInstanceId;

	private final String myName;

	private final double myValue;

	private final long myTimeStamp;

	private final int myErrorCode;

	/**
	 * No argument is checked, so null names are stored as given.
	 */
	public PerformanceMonitorRecord(String aServerName, String aServerInstanceId, String aName,
			double aValue, long aTimeStamp, int aErrorCode) {
		myServerName = aServerName;
		myServerInstanceId = aServerInstanceId;
		myName = aName;
		myValue = aValue;
		myTimeStamp = aTimeStamp;
		myErrorCode = aErrorCode;
	}

	public String getServerName() {
		return myServerName;
	}

	public String getServerInstanceId() {
		return myServerInstanceId;
	}

	public String getName() {
		return myName;
	}

	public double getValue() {
		return myValue;
	}

	public long getTimeStamp() {
		return myTimeStamp;
	}

	public int getErrorCode() {
		return myErrorCode;
	}
}
