package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the RADIUS front end: the accounting port and the access port (0, or the same
 * port, for one socket), the UDP buffer and queue sizes, whether accounting requests are answered
 * at once (direct acknowledge) or by the workflow, and whether retransmissions are detected and
 * for how long an answer is kept to be sent again.
 */
public class RadiusProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public RadiusProfile(BaseSystem esys) {
		super(esys);
	}

	public Property port = new Property(this, 1813, "", 0, 65535);

	public Property accessPort = new Property(this, 1812, "", 0, 65535);

	public Property udpBufferSize = new Property(this, 4096, "bytes", 20, 65535);

	public Property udpQueueSize = new Property(this, 10000, "packets", 1, Integer.MAX_VALUE);

	public Property directAck = new Property(this, true);

	public Property duplicateDetection = new Property(this, true);

	public Property duplicateDetectionTime = new Property(this, 3000, "ms", 0, Integer.MAX_VALUE);
}
