package com.ericsson.cm.common.performancemonitor;

import java.io.Serializable;

/**
 * A monitoring program of the manager: the instance of the performance monitor that it runs on a
 * server.
 */
public class MonitoringProgramVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myInstanceId;

	public MonitoringProgramVO(String aInstanceId) {
		myInstanceId = aInstanceId;
	}

	public String getInstanceId() {
		return myInstanceId;
	}
}
