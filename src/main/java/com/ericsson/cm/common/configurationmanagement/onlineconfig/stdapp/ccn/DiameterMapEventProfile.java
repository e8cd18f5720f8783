package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ccn;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the CCN Diameter proxy: the server that it relays map events to over the SCAP
 * Diameter pool, and the service parameters of its requests.
 */
public class DiameterMapEventProfile extends ActivityProfile {
	private static final long serialVersionUID = -4470181113338208437L;

	public DiameterMapEventProfile(BaseSystem esys) {
		super(esys);
	}

	public Property serverURI = new Property(this, "aaa://localhost:3868", true);
	public Property serverRealm = new Property(this, "localdomain", true);
	public Property supportSystem = new Property(this, "BSS", false);
	public Property parameterInfo = new Property(this, 10, 1, new String[] {"Parameter"}, new int[] {150},
			new Validator[] {});
	public Property isMigrated = new Property(this, false);
}
