/*
 * For each value an account finder answer may carry, stores the name of the map event parameter it
 * is written to; getMappedParameterName picks the property for a ParameterName and returns its
 * trimmed text.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.AccountFinderHelper;

/**
 * The map event parameters that take the values of an account finder answer.
 */
public class ResponseMappingProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public ResponseMappingProfile(BaseSystem esys) {
		super(esys);
	}

	public Property msisdn = new Property(this, "AccountFinderMsisdn", true);

	public Property sdpAddress = new Property(this, "AccountFinderSdpAddress", true);

	public Property sdpId = new Property(this, "AccountFinderSdpId", true);

	public String getMappedParameterName(AccountFinderHelper.ParameterName aName) {
		// SDP_ID is served by the default branch, and a null aName throws NullPointerException
		// when the switch runs.
		switch (aName) {
		case MSISDN:
			return msisdn.getValueAsString().trim();
		case ADDRESS:
			return sdpAddress.getValueAsString().trim();
		default:
			return sdpId.getValueAsString().trim();
		}
	}
}
