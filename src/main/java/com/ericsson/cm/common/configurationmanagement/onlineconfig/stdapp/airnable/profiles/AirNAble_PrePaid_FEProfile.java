package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.airnable.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the AIR front end: the address and port that it listens on, the hosts allowed to
 * connect, the limit of its request rate and the detection of retransmitted requests.
 */
public class AirNAble_PrePaid_FEProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public AirNAble_PrePaid_FEProfile(BaseSystem esys) {
		super(esys);
	}

	public Property localAddress = new Property(this, "127.0.0.1", true, new Validator[] {});

	public Property port = new Property(this, 7000, "", 1, 65535);

	public Property allowAnyHost = new Property(this, false);

	public Property hostList = new Property(this, 1, 1, new String[] { "Host" }, new int[] { 100 }, null);

	public Property setRequestRate = new Property(this, false);

	/** Requests per second */
	public Property maxRequestRate = new Property(this, "100", true, new Validator[] {});

	public Property maxPeakBuffer = new Property(this, 100, "", 1, 100000);

	public Property retransmissionDetection = new Property(this, false);

	/** Seconds within which a request with the same id is a retransmission */
	public Property retransmissionPeriod = new Property(this, "10", true, new Validator[] {});
}
