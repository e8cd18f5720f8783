package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.lookuppool;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The directory (lookup) pools of a server, one a row: connection id, service, URL, most active
 * connections, initial time out, retries, connection type, authentication, principal,
 * credentials and key store.
 */
public class LookupPoolProfile extends PoolProfile {

	private static final long serialVersionUID = 1L;

	public LookupPoolProfile(BaseSystem esys) {
		super(esys);
	}

	public Property parameterList = new Property(this, 0, 11, new String[] {
		"Connection Id", "Service", "URL", "Max Active", "Time Out", "Retries", "Connection Type",
		"Authentication", "Principal", "Credentials", "Key Store"
	}, new int[] {
		80, 80, 200, 60, 60, 50, 80, 80, 100, 80, 120
	}, new Validator[] {});
}
