package com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine;

/**
 * Told of the steps of a runtime replace of a configuration.
 */
public interface IRuntimeReplaceLogListener {

	void logMessage(String aMessage);
}
