package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.rmicharging.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Where the RMI charging server is bound: the registry's URI (//host) and port, the service name
 * under it, the port that the calls come in on (0 for any free one), and the milliseconds after
 * which a client that sends no heartbeat is dropped.
 */
public class PipsRmiChargingProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public PipsRmiChargingProfile(BaseSystem esys) {
		super(esys);
	}

	public Property host = new Property(this, "//localhost", true);

	public Property port = new Property(this, 1099, "", 1, 65535);

	public Property serviceName = new Property(this, "PipsServer", true);

	public Property trafficPort = new Property(this, 1324, "", 0, 65535);

	public Property heartBeatTimeOut = new Property(this, 30000, "ms", 1, Integer.MAX_VALUE);
}
