package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.BooleanProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * General settings of the GTP' back end: the GTP' version and transport, the port that CGF
 * requests arrive on, the retries of a data record transfer, and the echo and node alive
 * handling that tell whether a CGF is up. Times are in seconds.
 */
public class GTPGeneralProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public GTPGeneralProfile(BaseSystem esys) {
		super(esys);
	}

	public BooleanProperty activityEnabled = new BooleanProperty(this, true);

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM, IntraMM", true, new Validator[] {});

	public ChoiceProperty gtpVersion = new ChoiceProperty(this, "2", "0, 1, 2", true, new Validator[] {});

	public ChoiceProperty transportProtocol = new ChoiceProperty(this, "UDP", "UDP, TCP", true, new Validator[] {});

	public Property listenerPort = new Property(this, 3386, "", 0, 65535);

	public Property requestTimeout = new Property(this, 5, "s", 1, 3600);

	public Property tcpConnectionRetryTime = new Property(this, 30, "s", 1, 3600);

	public Property dataTransferRetry = new Property(this, 3, "", 1, 100);

	public BooleanProperty dataTransferDuplicateSupport = new BooleanProperty(this, true);

	public BooleanProperty nodeAlive = new BooleanProperty(this, false);

	public BooleanProperty echo = new BooleanProperty(this, false);

	public Property echoInterval = new Property(this, 60, "s", 60, 86400);

	public Property n3Requests = new Property(this, 3, "", 1, 100);

	public Property t3Response = new Property(this, 2, "s", 1, 3600);

	public Property resendTimeFactor = new Property(this, 2, "", 1, 10);
}
