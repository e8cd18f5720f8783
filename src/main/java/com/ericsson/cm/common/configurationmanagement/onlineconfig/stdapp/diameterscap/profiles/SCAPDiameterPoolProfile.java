package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The SCAP Diameter stack that the SCAP Diameter front ends and the CCN Diameter proxies of a
 * server share. Times are in seconds.
 */
public class SCAPDiameterPoolProfile extends PoolProfile {
	private static final long serialVersionUID = -6107262931394526178L;

	public SCAPDiameterPoolProfile(BaseSystem esys) {
		super(esys);
	}

	public Property ownURI = new Property(this, "aaa://localhost:3868", true);
	public Property ownRealm = new Property(this, "localdomain", true);
	public Property reconnectTime = new Property(this, 30, "seconds", 1, 3600);
	public Property watchDogTimeout = new Property(this, 30, "seconds", 6, 3600);
	public Property messageTimeoutSeconds = new Property(this, 10, "seconds", 1, 3600);
	public Property acceptUnknownPeer = new Property(this, true);
	public Property sendReplyToUnknownPeer = new Property(this, true);
	public Property duplicateRequestDetection = new Property(this, false);
	public Property cleanupInterval = new Property(this, 60, "seconds", 1, 3600);
	public Property maxRequestAge = new Property(this, 300, "seconds", 1, 86400);
	public Property peerTable = new Property(this, 10, 1, new String[] {"Peer URI"}, new int[] {200}, new Validator[] {});

	/**
	 * The activity profiles of this code hold no pool settings, so there is nothing to migrate.
	 */
	public boolean needsMigrate(ActivityProfile activityProfile) {
		return false;
	}

	public void migrateActivity(ActivityProfile activityProfile) {
	}
}
