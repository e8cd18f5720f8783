package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the GTP front end: the UDP port and address it listens on, its socket buffer size
 * and the payload handler class that decodes the records it receives.
 */
public class GTPProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public GTPProfile(BaseSystem esys) {
		super(esys);
	}

	public Property ownPort = new Property(this, 3386, "", 1, 65535);

	public Property ownIPAddress = new Property(this, "", false, new Validator[] {});

	public Property stackBuffer = new Property(this, 50000, "bytes", 1, Integer.MAX_VALUE);

	public Property className = new Property(this, "ericsson.services.mms.gtp.quota.QMPPayloadHandler", true, new Validator[] {});
}
