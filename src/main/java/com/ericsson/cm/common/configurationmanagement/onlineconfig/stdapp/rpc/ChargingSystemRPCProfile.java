package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.rpc;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the charging system RPC client: the host of the charging system (its portmapper
 * gives the port), the decimals of its amounts, the worker threads and the support system charged.
 */
public class ChargingSystemRPCProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public ChargingSystemRPCProfile(BaseSystem esys) {
		super(esys);
	}

	public Property rpcSrvHost = new Property(this, "127.0.0.1", true, new Validator[] {});

	public Property rpcNumDecimals = new Property(this, 2, "", 0, 10);

	public Property rpcNumberOfThreads = new Property(this, 5, "", 1, 100);

	public Property rpcNumberOfExtraThreads = new Property(this, 0, "", 0, 100);

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM, IntraMM", true, new Validator[] {});
}
