package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the charging proxy: the TCP port that clients connect to, the fields of the header
 * and of the body of a message (name and length, in order), the values that the tariff, carrier
 * and policy fields may take, and the container that holds reserved transaction numbers.
 */
public class ChargingProxyProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public ChargingProxyProfile(BaseSystem esys) {
		super(esys);
	}

	public Property port = new Property(this, 5050, "", 1, 65535);

	public Property socketTimeout = new Property(this, 300, "s", 0, 86400);

	public Property headerFields = new Property(this, 8, 2, new String[] { "Field", "Length" }, new int[] { 150, 60 },
			new Validator[] {});

	public Property bodyFields = new Property(this, 4, 2, new String[] { "Field", "Length" }, new int[] { 150, 60 },
			new Validator[] {});

	/** The lowest and the highest tariff, as "min-max" */
	public Property tariffMin = new Property(this, "0-99999", true, new Validator[] {});

	public Property carrier = new Property(this, "SMS,MMS,WAP", true, new Validator[] {});

	public Property policy = new Property(this, "CP", true, new Validator[] {});

	public Property containerName = new Property(this, "None", false);
}
