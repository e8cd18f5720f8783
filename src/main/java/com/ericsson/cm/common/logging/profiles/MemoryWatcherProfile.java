package com.ericsson.cm.common.logging.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * The MemoryWatcherProfile of the node settings, under the name that its users read it by.
 */
public class MemoryWatcherProfile extends cmg.services.config.MemoryWatcherProfile {

	private static final long serialVersionUID = 1L;

	public MemoryWatcherProfile(BaseSystem esys) {
		super(esys);
	}
}
