package com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller;

import cmg.runtime.congestion.model.CongestionModel;

/**
 * What the traffic controller of a configuration is reloaded with: the configuration's
 * congestion model.
 */
public class TTConfigurationContext implements ConfigurationContext {

	private final CongestionModel myCongestionModel;

	public TTConfigurationContext(CongestionModel aCongestionModel) {
		myCongestionModel = aCongestionModel;
	}

	public CongestionModel getCongestionModel() {
		return myCongestionModel;
	}
}
