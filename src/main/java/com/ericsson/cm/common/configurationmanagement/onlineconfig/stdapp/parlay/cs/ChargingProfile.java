package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay.cs;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the Parlay charging interface: the CORBA name service and the name the charging
 * manager (or, with a framework, its initial contact) is found under, the session life time and
 * the limits of debits and credits, each unit limit a row of unit type and maximum.
 */
public class ChargingProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public ChargingProfile(BaseSystem esys) {
		super(esys);
	}

	/** Host of the name service, or a stringified "IOR:" reference of it; empty for none */
	public Property nameSrvHost = new Property(this, "", false, new Validator[] {});

	public Property nameSrvPort = new Property(this, 1050, "", 1, 65535);

	public Property initialContactName = new Property(this, "IpChargingManager", true, new Validator[] {});

	/** Seconds between the checks of the name service binding */
	public Property namingPollInterval = new Property(this, 60, "seconds", 1, 3600);

	/** Ends each value of a user array in the map events of a split charging session */
	public Property arrayTerminator = new Property(this, ";", true, new Validator[] {});

	/** Seconds */
	public Property lifeTime = new Property(this, 1800, "seconds", 1, 1000000);

	public Property releaseThreads = new Property(this, 5, "", 1, 100);

	/** Seconds */
	public Property forceReleaseTime = new Property(this, 30, "seconds", 1, 3600);

	public Property responseListenerThreads = new Property(this, 5, "", 1, 100);

	public Property maxDebitAmount = new Property(this, 1000000, "", 0, Integer.MAX_VALUE);

	public Property matchRequiredInMaxDebitUnit = new Property(this, false);

	public Property maxDebitUnit = new Property(this, 0, 2, new String[] {
		"Unit", "Maximum"
	}, new int[] {
		70, 100
	}, new Validator[] {});

	public Property maxCreditAmount = new Property(this, 1000000, "", 0, Integer.MAX_VALUE);

	public Property matchRequiredInMaxCreditUnit = new Property(this, false);

	public Property maxCreditUnit = new Property(this, 0, 2, new String[] {
		"Unit", "Maximum"
	}, new int[] {
		70, 100
	}, new Validator[] {});
}
