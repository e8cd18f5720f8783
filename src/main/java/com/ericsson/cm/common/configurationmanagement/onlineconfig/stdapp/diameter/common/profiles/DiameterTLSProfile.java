/*
 * Four text Property fields owned by this Profile name the key store and the trust store of a
 * Diameter end that uses TLS, each with its password. All four are built alike and start as empty
 * text.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Key store and trust store of a Diameter front or back end that uses TLS.
 */
public class DiameterTLSProfile extends Profile {
	private static final long serialVersionUID = -2284925309473522960L;

	public DiameterTLSProfile(BaseSystem esys) {
		super(esys);
	}

	public Property TLS_Keystore = new Property(this, "", false);
	public Property TLS_KS_Password = new Property(this, "", false);
	public Property TLS_Truststore = new Property(this, "", false);
	public Property TLS_TS_Password = new Property(this, "", false);
}
