package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm;

/**
 * Takes each whole answer (an ABM XML message) that the receiver of an ABM connection has read.
 */
public interface MessageProcessor {

	void processMessage(String message);
}
