package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.scapr.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the SCAP RADIUS collector: its UDP port, buffer and queue sizes, the sender id put
 * in each map event, where a session's interim time-out comes from (the protocol's
 * Accounting-Interim-Interval, the application's session time-out, or the protocol's less or plus
 * the application's), how long an ended session is kept, and the attribute that groups sessions.
 */
public class SCAPCollProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public SCAPCollProfile(BaseSystem esys) {
		super(esys);
	}

	public Property port = new Property(this, 1813, "", 1, 65535);

	public Property udpBufferSize = new Property(this, 4096, "bytes", 20, 65535);

	public Property udpQueueSize = new Property(this, 10000, "packets", 1, Integer.MAX_VALUE);

	public Property senderId = new Property(this, "SCAP-R", false);

	public ChoiceProperty timeoutValue = new ChoiceProperty(this, "Protocol",
			"Protocol, Application, Protocol - delta, Protocol + delta", true, new Validator[] {});

	public Property sessionTimeout = new Property(this, 60000, "ms", 0, Integer.MAX_VALUE);

	public Property removeSessionPeriod = new Property(this, 5000, "ms", 0, Integer.MAX_VALUE);

	public ChoiceProperty sessionGrouping = new ChoiceProperty(this, "NAS-IP-Address",
			"NAS-IP-Address, Called-Station-Id", true, new Validator[] {});
}
