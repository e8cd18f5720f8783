package com.ericsson.cm.common.logging.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * The DiskWatcherProfile of the node settings, under the name that its users read it by.
 */
public class DiskWatcherProfile extends cmg.services.config.DiskWatcherProfile {

	private static final long serialVersionUID = 1L;

	public DiskWatcherProfile(BaseSystem esys) {
		super(esys);
	}
}
