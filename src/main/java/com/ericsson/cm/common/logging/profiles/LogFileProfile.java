package com.ericsson.cm.common.logging.profiles;

import cmg.services.config.NodeProfile;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * The log files of a node: each turns over at logSize kB, and logCount of them are kept.
 */
public abstract class LogFileProfile extends NodeProfile {

	private static final long serialVersionUID = 1L;

	public LogFileProfile(BaseSystem esys) {
		super(esys);
	}

	public final Property logSize = new Property(this, 5000, "kB", 100, 50000);

	public final Property logCount = new Property(this, 10, "", 1, 100);
}
