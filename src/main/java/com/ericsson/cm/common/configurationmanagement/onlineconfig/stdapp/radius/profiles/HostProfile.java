package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * The RADIUS clients of the front end with their shared secrets, and whether requests are
 * checked: only listed clients are served and accounting request authenticators are validated.
 */
public class HostProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public HostProfile(BaseSystem esys) {
		super(esys);
	}

	public HostListProperty hostlist = new HostListProperty(this);

	public Property raValidation = new Property(this, true);
}
