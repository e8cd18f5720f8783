package com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.CongestionLevelChangeEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.TriggerLevelUpdateEvent;

import java.util.List;

/**
 * The traffic control of a running configuration, as the node sees it.
 */
public interface CongestionController {

	void reload(TTConfigurationContext aContext) throws ServiceNotAvailableException;

	/**
	 * @return the state of each congestion level
	 */
	List<CongestionLevelChangeEvent> getCurrentState();

	/**
	 * @return the trigger levels that are reached
	 */
	List<TriggerLevelUpdateEvent> getActiveTriggersState();
}
