/*
 * Declares three session settings of the Diameter back end as Property fields bound to this
 * profile: the application as text defaulting to DCC, a message time out of 10 seconds within 1 to
 * 3600, and a link failure switch, off by default.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Session settings of the Diameter back end. The application is "DCC" (Credit-Control) or "BASE"
 * (accounting).
 */
public class DiameterSessionProfile extends Profile {
	private static final long serialVersionUID = 4406010836616155286L;

	public DiameterSessionProfile(BaseSystem esys) {
		super(esys);
	}

	public Property application = new Property(this, "DCC", true);
	public Property messageTimeoutSeconds = new Property(this, 10, "seconds", 1, 3600);
	public Property linkFailureEnabled = new Property(this, false);
}
