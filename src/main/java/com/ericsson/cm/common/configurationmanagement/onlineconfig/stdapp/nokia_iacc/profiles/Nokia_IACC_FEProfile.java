package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.nokia_iacc.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the IACC front end: the CORBA name service its server is bound in, the name it is
 * bound under, and how long a credit reservation is kept.
 */
public class Nokia_IACC_FEProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public Nokia_IACC_FEProfile(BaseSystem esys) {
		super(esys);
	}

	/** Host of the name service, or a stringified "IOR:" reference of it */
	public Property nameSrvHost = new Property(this, "localhost", true, new Validator[] {});

	public Property nameSrvPort = new Property(this, 1050, "", 1, 65535);

	public Property nameService = new Property(this, "NameService", true, new Validator[] {});

	public Property initialContactName = new Property(this, "IACC", true, new Validator[] {});

	/** Seconds between the checks of the name service binding */
	public Property namingPollInterval = new Property(this, 60, "seconds", 1, 3600);

	/** Seconds */
	public Property reservationTimeOut = new Property(this, 300, "seconds", 1, 86400);
}
