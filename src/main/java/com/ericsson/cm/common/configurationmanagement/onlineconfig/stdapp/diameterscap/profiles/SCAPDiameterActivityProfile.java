package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the SCAP Diameter front end. It takes the requests of the hosts in its host table
 * from the SCAP Diameter pool, or all requests of other hosts when the table is empty.
 */
public class SCAPDiameterActivityProfile extends ActivityProfile {
	private static final long serialVersionUID = 1690235311209876311L;

	public SCAPDiameterActivityProfile(BaseSystem esys) {
		super(esys);
	}

	public Property sessionTimeout = new Property(this, 3600, "seconds", 1, Integer.MAX_VALUE);
	public Property containerName = new Property(this, "", false);
	public Property hostTable = new Property(this, 10, 1, new String[] {"Host"}, new int[] {200}, new Validator[] {});
	public Property isMigrated = new Property(this, false);
}
