package com.ericsson.cm.common.servermanagement;

/**
 * The kinds of node that register with a manager.
 */
public enum ServerType {
	ONLINE_SERVER,
	TRACER
}
