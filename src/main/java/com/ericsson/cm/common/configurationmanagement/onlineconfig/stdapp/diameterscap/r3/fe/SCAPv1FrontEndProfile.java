/*
 * Declares the front end's settings as public Property fields, each owned by this profile. They
 * cover its own URI and realm, the session timeout, the container name, the peer link timers,
 * unknown-peer handling, duplicate request detection and a one-column peer table.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.r3.fe;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the SCAP r3 (SCAP v1) front end and its own stack.
 */
public class SCAPv1FrontEndProfile extends ActivityProfile {
	private static final long serialVersionUID = 3878452018325911474L;

	public SCAPv1FrontEndProfile(BaseSystem esys) {
		super(esys);
	}

	public Property ownURI = new Property(this, "aaa://localhost:3868", true);
	public Property ownRealm = new Property(this, "localdomain", true);
	/**
	 * Session timeout starts at 3600 seconds; its upper bound is Integer.MAX_VALUE.
	 */
	public Property sessionTimeout = new Property(this, 3600, "seconds", 1, Integer.MAX_VALUE);
	public Property containerName = new Property(this, "", false);
	/**
	 * The watchdog timeout has a floor of 6 seconds, while the reconnect time has a floor of 1.
	 */
	public Property watchDogTimeout = new Property(this, 30, "seconds", 6, 3600);
	public Property reconnectTime = new Property(this, 30, "seconds", 1, 3600);
	public Property acceptUnknownPeer = new Property(this, true);
	public Property sendReplyToUnknownPeer = new Property(this, true);
	public Property duplicateRequestDetection = new Property(this, false);
	/**
	 * A table with a single "Peer URI" column of width 200 and no validators.
	 */
	public Property peerTable = new Property(this, 10, 1, new String[] {"Peer URI"}, new int[] {200}, new Validator[] {});
}
