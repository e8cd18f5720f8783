package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.rpcfe;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the RPC front end: the port on which its ONC RPC server listens (UDP and TCP).
 */
public class RPCFrontendProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public RPCFrontendProfile(BaseSystem esys) {
		super(esys);
	}

	public Property port = new Property(this, 2050, "", 1025, 65535);
}
