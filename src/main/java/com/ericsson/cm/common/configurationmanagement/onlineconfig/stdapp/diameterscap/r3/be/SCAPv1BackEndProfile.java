package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.r3.be;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the SCAP r3 (SCAP v1) back end: its own stack, the server it sends to and the
 * service parameters it negotiates. A passive back end (variable "passive" of the profile)
 * starts no stack.
 */
public class SCAPv1BackEndProfile extends ActivityProfile implements Profile.PassiveAble {
	private static final long serialVersionUID = -1269433447416106546L;

	public SCAPv1BackEndProfile(BaseSystem esys) {
		super(esys);
	}

	public Property ownURI = new Property(this, "aaa://localhost:3869", true);
	public Property ownRealm = new Property(this, "localdomain", true);
	public Property serverURI = new Property(this, "aaa://localhost:3868", true);
	public Property serverRealm = new Property(this, "localdomain", true);
	public Property supportSystem = new Property(this, "BSS", false);
	public Property watchDogTimeout = new Property(this, 30, "seconds", 6, 3600);
	public Property reconnectTime = new Property(this, 30, "seconds", 1, 3600);
	public Property messageTimeOut = new Property(this, 10, "seconds", 1, 3600);
	public Property acceptUnknownPeer = new Property(this, true);
	public Property sendReplyToUnknownPeer = new Property(this, true);
	public Property peerTable = new Property(this, 10, 1, new String[] {"Peer URI"}, new int[] {200}, new Validator[] {});
	public Property parameterInfo = new Property(this, 10, 1, new String[] {"Service Parameter Type"}, new int[] {100},
			new Validator[] {});
}
