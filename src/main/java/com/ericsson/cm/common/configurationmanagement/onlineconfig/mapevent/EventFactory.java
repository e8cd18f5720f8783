package com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop.ChargingRequestEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

/**
 * Makes the map events of a configuration, which read its name spaces.
 */
public interface EventFactory {

	MapEvent createEvent();

	ChargingRequestEvent createChargingRequestEvent();

	NameSpaceBroker getNameSpaceBroker();
}
