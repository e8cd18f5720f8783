package com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.model;

import cmg.runtime.congestion.model.CongestionModel;

import java.io.Serializable;

/**
 * The congestion model of a configuration as the configuration keeps it; an empty model when
 * none is given.
 */
public class CongestionModelWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final CongestionModel myModel;

	public CongestionModelWrapper(CongestionModel aModel) {
		myModel = aModel == null ? new CongestionModel() : aModel;
	}

	public CongestionModel getCongestionModel() {
		return myModel;
	}
}
