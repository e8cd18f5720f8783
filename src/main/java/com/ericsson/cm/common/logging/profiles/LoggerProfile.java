package com.ericsson.cm.common.logging.profiles;

import cmg.services.config.NodeProfile;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.StringProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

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

	public final StringProperty savedString = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty changedString = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty treeString = new StringProperty(this, "", false, new Validator[] {});
}
