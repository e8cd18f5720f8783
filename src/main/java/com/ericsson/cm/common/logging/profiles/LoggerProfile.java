package com.ericsson.cm.common.logging.profiles;

import cmg.services.config.NodeProfile;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * The levels of the loggers of a node, as lists of "loggerName,LEVEL;" entries: savedString holds
 * the levels set, changedString the changes not yet applied (LoggerFactory.saveLoggers moves them
 * into savedString), and treeString every logger known with its level (LoggerFactory.updateTreeString).
 */
public class LoggerProfile extends NodeProfile {

	private static final long serialVersionUID = 1L;

	public LoggerProfile(BaseSystem esys) {
		super(esys);
	}

	public final Property savedString = new Property(this, "", false);

	public final Property changedString = new Property(this, "", false);

	public final Property treeString = new Property(this, "", false);
}
