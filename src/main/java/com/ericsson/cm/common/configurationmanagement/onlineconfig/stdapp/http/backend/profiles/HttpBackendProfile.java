package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the HTTP back end: the connection of the HTTP connection pool that it uses when
 * an event names none ("Undefined" for none), and the support system it counts for.
 */
public class HttpBackendProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public HttpBackendProfile(BaseSystem esys) {
		super(esys);
	}

	public Property myConnectionIdentifier = new Property(this, "Undefined", false);

	public Property supportSystem = new Property(this, "BSS", false);
}
