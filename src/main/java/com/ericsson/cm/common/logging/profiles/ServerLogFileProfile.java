package com.ericsson.cm.common.logging.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * The log files of a server, and those of its transaction log.
 */
public class ServerLogFileProfile extends LogFileProfile {

	private static final long serialVersionUID = 1L;

	public ServerLogFileProfile(BaseSystem esys) {
		super(esys);
	}

	public final Property transactionLogSize = new Property(this, 5000, "kB", 100, 50000);

	public final Property transactionLogCount = new Property(this, 10, "", 1, 100);
}
