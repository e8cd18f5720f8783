package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;

/**
 * What a transaction may be handed to: an activity of a configuration.
 */
public interface ActivityMasterInterface {

	String getName();

	void initialize() throws Exception;

	/**
	 * @return the factory of the map events of the activity's configuration
	 */
	EventFactory getEventFactory();

	boolean isTraceEnabled();
}
