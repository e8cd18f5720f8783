package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the connector activity. An internal connector joins two configurations of the same
 * server; an external one joins two servers over Diameter, as a back end when it connects to its
 * peer and as a front end when it only listens.
 */
public class ConnectorProfile extends ActivityProfile {
	private static final long serialVersionUID = 2816349917061455309L;

	public ConnectorProfile(BaseSystem esys) {
		super(esys);
	}

	/**
	 * The map event parameter that carries the ProcessingResult code of a failed forward.
	 */
	public static final String RESULT_PARAM = "ConnectorResult";

	public Property isExternal = new Property(this, false);
	public Property connectToPeer = new Property(this, false);

	// The peer connector of an internal connector
	public Property activityName = new Property(this, "", false);
	public Property configName = new Property(this, "", false);
	public Property configCollectionName = new Property(this, "", false);
	public Property connectTimeout = new Property(this, 10, "seconds", 1, 3600);
	public Property reconnectInterval = new Property(this, 5, "seconds", 1, 3600);

	// The Diameter link of an external connector
	public Property listenerInterface = new Property(this, "127.0.0.1", true);
	public Property listenerPort = new Property(this, 3870, "", 1, 65535);
	public Property peerInterface = new Property(this, "127.0.0.1", false);
	public Property peerPort = new Property(this, 3871, "", 1, 65535);
	public Property messageTimeOut = new Property(this, 29, "seconds", 1, 3600);
}
