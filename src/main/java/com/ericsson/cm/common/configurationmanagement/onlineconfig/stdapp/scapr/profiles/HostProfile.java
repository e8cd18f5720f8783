package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.scapr.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles.HostListProperty;

/**
 * The clients of the SCAP RADIUS collector with their shared secrets (by address), and whether
 * request authenticators are validated.
 */
public class HostProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public HostProfile(BaseSystem esys) {
		super(esys);
	}

	public HostListProperty hostlist = new HostListProperty(this);

	public Property raValidation = new Property(this, true);
}
