package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.databasepool;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The database pools of a server, one a row: connection id, JDBC driver, host, port, database,
 * user, password, URL, most active connections, idle time out in seconds (-1 for none) and
 * validation query.
 */
public class DatabasePoolProfile extends PoolProfile {

	private static final long serialVersionUID = 1L;

	public DatabasePoolProfile(BaseSystem esys) {
		super(esys);
	}

	public Property parameterList = new Property(this, 0, 11, new String[] {
		"Connection Id", "Driver", "Host", "Port", "Database", "User", "Password", "URL", "Max Active",
		"Time Out", "Validation Query"
	}, new int[] {
		80, 160, 100, 50, 80, 70, 70, 200, 60, 60, 120
	}, new Validator[] {});
}
