package com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent;

/**
 * Names a parameter of a map event.
 */
public interface MapEventParameterInfo {

	String parameterName();
}
