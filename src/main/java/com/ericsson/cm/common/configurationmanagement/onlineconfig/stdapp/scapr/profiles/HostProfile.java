package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.scapr.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * The clients of the SCAP RADIUS collector with their shared secrets (by address), and whether
 * request authenticators are validated: the same settings as the RADIUS front end's.
 */
public class HostProfile extends com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles.HostProfile {

	private static final long serialVersionUID = 1L;

	public HostProfile(BaseSystem esys) {
		super(esys);
	}
}
