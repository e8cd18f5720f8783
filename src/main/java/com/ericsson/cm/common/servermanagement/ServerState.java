package com.ericsson.cm.common.servermanagement;

/**
 * The state that a server reports to its manager.
 */
public enum ServerState {
	ONLINE,
	SHUTDOWN
}
