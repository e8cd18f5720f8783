package com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * The map event of a charging request: its fields are parameters of the event.
 */
public interface ChargingRequestEvent extends MapEvent, CommonConstants {

	void setAction(String anAction);

	void setSubscriberId(String aSubscriberId);

	String getSubscriberId();

	void setSubscriberLocation(String aSubscriberLocation);

	void setTransactionId(String aTransactionId);

	void setUnits(String aUnits);
}
