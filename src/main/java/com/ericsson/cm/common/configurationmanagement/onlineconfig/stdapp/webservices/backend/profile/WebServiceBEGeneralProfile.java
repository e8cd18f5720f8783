package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.backend.profile;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the web services back end: how long a request may wait for a client and its
 * answer, how many clients call the web service at once, how long a client waits before it
 * connects again, and the support system it counts for.
 */
public class WebServiceBEGeneralProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public WebServiceBEGeneralProfile(BaseSystem esys) {
		super(esys);
	}

	public Property requestTimeout = new Property(this, 5000, "milliseconds", 1, 86400000);

	public Property numberOfClients = new Property(this, 1, "", 1, 1000);

	public Property reconnectTime = new Property(this, 10000, "milliseconds", 1, 86400000);

	public Property supportSystem = new Property(this, "BSS", false);
}
