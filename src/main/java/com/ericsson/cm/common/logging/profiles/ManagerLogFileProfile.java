/*
 * Adds nothing to LogFileProfile; its own type lets LoggerFactory.setupManagerLogs take the
 * manager's logSize and logCount.
 */
package com.ericsson.cm.common.logging.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * The log files of the manager.
 */
public class ManagerLogFileProfile extends LogFileProfile {

	private static final long serialVersionUID = 1L;

	public ManagerLogFileProfile(BaseSystem esys) {
		super(esys);
	}
}
