package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.generic.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the Generic activity: the address and port that its TCP server listens on, and the
 * seconds after which a silent client connection is closed.
 */
public class GenericProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public GenericProfile(BaseSystem esys) {
		super(esys);
	}

	public Property genericHost = new Property(this, "127.0.0.1", true, new Validator[] {});

	public Property genericPort = new Property(this, 8000, "", 1, 65535);

	public Property genericTimeout = new Property(this, 60, "s", 0, 86400);
}
