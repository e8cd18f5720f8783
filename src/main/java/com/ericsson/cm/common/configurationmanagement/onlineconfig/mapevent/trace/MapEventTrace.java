package com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace;

/**
 * The changes of a traced map event.
 */
public final class MapEventTrace {

	private MapEventTrace() {
	}

	/** What a change did to a parameter. */
	public enum Type {
		PUT, REMOVE
	}
}
