package com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop;

/**
 * The actions of a charging request and its response.
 */
public interface CommonConstants {
}
