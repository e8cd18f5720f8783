package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.netflow;

import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the NetFlow collector: the UDP port that it receives on and, for NetFlow version 9,
 * whether it is read, the size of the flow set queue and when templates expire (after a number of
 * packets or minutes; -1 never).
 */
public class NetflowCollProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	/** The licence feature of NetFlow version 9 */
	public static final String NETFLOW_V9_LICENSE = "NetFlow V9";

	/**
	 * Whether the licences that the manager handed out hold a key for NetFlow version 9; without
	 * it version 9 datagrams are not read, whatever version9 says.
	 */
	public boolean isNetflowV9LicenseAvailable;

	public NetflowCollProfile(BaseSystem esys) {
		super(esys);
		try {
			isNetflowV9LicenseAvailable = Services.getLicenceKeyValue(NETFLOW_V9_LICENSE) != null;
		} catch (Exception e) {
			// no licences yet, or the licence storage cannot be read
			isNetflowV9LicenseAvailable = false;
		}
	}

	public Property port = new Property(this, 9995, "", 1, 65535);

	public Property version9 = new Property(this, false);

	public Property flowSetQueue = new Property(this, 100, "", 1, 100000);

	public Property refreshPacket = new Property(this, -1, "", -1, 1000000);

	/** Minutes */
	public Property refreshTimer = new Property(this, -1, "min", -1, 100000);
}
