package com.ericsson.cm.common.faultmanagement.alarm;

/**
 * Values shared by the alarm handling of the nodes.
 */
public final class AlarmUtilities {

	/** The kinds of node that raise alarms (the node.component.type property). */
	public enum SourceType {
		ONLINE_SERVER,
		TRACER
	}

	private AlarmUtilities() {
	}
}
