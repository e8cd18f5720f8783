package com.ericsson.cm.common.logging.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * The ServerTriggerProfile of the node settings, under the name that its users read it by.
 */
public class ServerTriggerProfile extends cmg.services.config.ServerTriggerProfile {

	private static final long serialVersionUID = 1L;

	public ServerTriggerProfile(BaseSystem esys) {
		super(esys);
	}
}
