package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.snmp;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the SNMP collector: the UDP port that it receives traps on and the community that a
 * trap must carry.
 */
public class SnmpCollProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public SnmpCollProfile(BaseSystem esys) {
		super(esys);
	}

	public Property portNumber = new Property(this, 162, "", 1, 65535);

	public Property community = new Property(this, "public", true, new Validator[] {});
}
