package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;
import com.ericsson.cm.common.resourcemanagement.ResourceType;

/**
 * The HTTP connections that the HTTP back ends of a server share, one a row: identifier,
 * destination host, service location (the only column that may be empty), port, HTTP or HTTPS,
 * format ("Base HTTP" or "XML-RPC"), number of connections, connection time out, response time
 * out and whether strings are tagged (true or false); and the trust store, with its password,
 * that the HTTPS connections verify their servers with.
 */
public class HttpConnectionPoolProfile extends PoolProfile {

	private static final long serialVersionUID = 1L;

	public HttpConnectionPoolProfile(BaseSystem esys) {
		super(esys);
	}

	public Property truststore = new Property(this, "", false);

	public Property password = new Property(this, "", false);

	public Property myConnectionProperty = new Property(this, 0, 10, new String[] {
		"Identifier", "Destination Host", "Service Location", "Port", "HTTPS", "Format", "Number Of Connections",
		"Connection Timeout", "Response Timeout", "Specify String Tag"
	}, new int[] {
		80, 120, 120, 50, 50, 70, 60, 60, 60, 60
	}, new Validator[] {});

	@Override
	public ResourceType getResourceType() {
		return ResourceType.HTTPProfile;
	}

	/**
	 * The HTTP back end's profile holds no connection settings, so no migration is made and none
	 * fails.
	 */
	public boolean hasMigrationErrors() {
		return false;
	}

	public String getMigrationErrorMessage() {
		return "";
	}
}
