package com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker;

import java.util.Map;

/**
 * The parameters of one name space, such as "Config" for the constants of a configuration, by
 * name.
 */
public interface NameSpaceHandler extends Map<Object, Object> {

	String getNameSpace();

	void setReadOnly(boolean aReadOnly);

	boolean isReadOnly();

	void setFaultHandler(FaultReceiver aFaultReceiver);

	FaultReceiver getFaultHandler();
}
