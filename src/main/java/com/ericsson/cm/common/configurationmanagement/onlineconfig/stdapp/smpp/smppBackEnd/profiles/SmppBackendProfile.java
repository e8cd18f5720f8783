/*
 * Declares the SMPP back end's configuration as public fields of an activity profile, each built
 * with this profile as owner, a default and, for numbers, a unit and lower and upper bounds. The
 * type-of-number and numbering-plan choices come from SmppFrontendProfile's constants, so both
 * SMPP profiles offer the same lists, and the defaults here must match an entry of those strings
 * exactly.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smpp.smppBackEnd.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smpp.smppFrontEnd.profiles.SmppFrontendProfile;

/**
 * Settings of the SMPP back end: the SMSC that it binds to and how, the validity and
 * fragmentation of the messages that it submits, delivery receipts, its timers and the
 * support system that it counts for.
 */
public class SmppBackendProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public SmppBackendProfile(BaseSystem esys) {
		super(esys);
	}

	public Property host = new Property(this, "127.0.0.1", true, new Validator[] {});

	public Property port = new Property(this, 2775, "", 1, 65535);

	public Property sysId = new Property(this, "", true, new Validator[] {});

	public Property password = new Property(this, "", false, new Validator[] {});

	public Property sysType = new Property(this, "", false, new Validator[] {});

	/**
	 * Only Transmitter and Transceiver are offered; binding as a receiver is left to the front
	 * end.
	 */
	public ChoiceProperty bindMode = new ChoiceProperty(this, "Transceiver", "Transmitter, Transceiver", true, new Validator[] {});

	public Property sourceNumber = new Property(this, "", false, new Validator[] {});

	/**
	 * The default names the TON_CHOICES entry for code 2, while the front end defaults to code 1.
	 */
	public ChoiceProperty typeOfNumber = new ChoiceProperty(this, "2 - National", SmppFrontendProfile.TON_CHOICES, true, new Validator[] {});

	public ChoiceProperty numericPlanIndicator = new ChoiceProperty(this, "1 - ISDN (E163/E164)", SmppFrontendProfile.NPI_CHOICES, true, new Validator[] {});

	public ChoiceProperty encodingType = new ChoiceProperty(this, "GSM", "GSM, US-ASCII, ISO-LATIN-1, UCS-2", true, new Validator[] {});

	public Property sevenbitPacking = new Property(this, false);

	public Property validtyPeriod = new Property(this, 0, "s", 0, Integer.MAX_VALUE);

	public Property devReciept = new Property(this, false);

	public ChoiceProperty fragmentationType = new ChoiceProperty(this, "None", "None, SAR, UDH", true, new Validator[] {});

	/**
	 * 140 octets is the user data of one SMS; at seven bits a character, that holds 160 characters
	 * when packed (140 × 8 / 7 = 160).
	 */
	public Property fragmentSize = new Property(this, 140, "octets", 1, 65535);

	public Property responseThreads = new Property(this, 5, "", 1, 100);

	/**
	 * The only timer here whose lower bound is 0; the other two start at 1 second, and all three
	 * have 86400 seconds (one day) as the upper bound.
	 */
	public Property automaticLinkCheckTimeout = new Property(this, 60, "s", 0, 86400);

	public Property smscResponseTimeout = new Property(this, 30, "s", 1, 86400);

	public Property smscReconnectionTimer = new Property(this, 30, "s", 1, 86400);

	/**
	 * Bounds of 0 to 100, so a setting of no retries at all is within range.
	 */
	public Property smscRetryLimit = new Property(this, 3, "", 0, 100);

	public Property smscUnackRequests = new Property(this, 10, "", 1, 10000);

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM, IntraMM", true, new Validator[] {});
}
