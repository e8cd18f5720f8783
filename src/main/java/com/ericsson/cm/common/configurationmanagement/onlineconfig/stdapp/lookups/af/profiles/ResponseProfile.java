/*
 * Holds one flag for each answer value (MSISDN, SDP address and SDP id), each true by default,
 * choosing whether that value is written to the map event.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Which values of an account finder answer are written into the map event.
 */
public class ResponseProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public ResponseProfile(BaseSystem esys) {
		super(esys);
	}

	public Property msisdn = new Property(this, true);

	public Property sdpAddress = new Property(this, true);

	public Property sdpId = new Property(this, true);
}
