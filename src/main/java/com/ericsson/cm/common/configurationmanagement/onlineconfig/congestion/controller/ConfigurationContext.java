package com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller;

/**
 * What a component is set up or reloaded with.
 */
public interface ConfigurationContext {
}
