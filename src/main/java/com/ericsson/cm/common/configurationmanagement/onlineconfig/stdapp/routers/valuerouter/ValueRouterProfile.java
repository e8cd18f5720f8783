package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.routers.valuerouter;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the value router: the container that its code reaches ("None" or empty for none),
 * and the connected activity that an event goes to when its routing fails, or FILTER_OUT to drop
 * it.
 */
public class ValueRouterProfile extends ActivityProfile {
	private static final long serialVersionUID = -6410409964406187043L;

	public ValueRouterProfile(BaseSystem esys) {
		super(esys);
	}

	public Property containerName = new Property(this, "None", false);
	public Property exceptionRoute = new Property(this, "FILTER_OUT", false);
}
