/*
 * Declares the SMPP front end's settings as public fields, and defines the type-of-number and
 * numbering-plan choice strings that SmppBackendProfile also uses. Each entry starts with its
 * numeric code, and both profiles' defaults quote an entry word for word, so editing an entry's
 * text means editing those defaults too.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smpp.smppFrontEnd.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the SMPP front end: the SMSC that it binds to as a receiver, the binding's
 * identity and address, the encoding of messages and its timers.
 */
public class SmppFrontendProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	/** Types of number, as SmppCommonHelper reads them */
	public static final String TON_CHOICES = "0 - Unknown, 1 - International, 2 - National, 3 - Network Specific, "
			+ "4 - Subscriber number, 5 - Alphanumeric, 6 - Abbreviated";

	/** Numbering plans, as SmppCommonHelper reads them */
	public static final String NPI_CHOICES = "0 - Unknown, 1 - ISDN (E163/E164), 3 - Data (X.121), 4 - Telex (F.69), "
			+ "6 - Land Mobile (E.212), 8 - National, 9 - Private, 10 - ERMES, 14 - Internet (IP)";

	public SmppFrontendProfile(BaseSystem esys) {
		super(esys);
	}

	public Property host = new Property(this, "127.0.0.1", true, new Validator[] {});

	public Property port = new Property(this, 2775, "", 1, 65535);

	public Property sysId = new Property(this, "", true, new Validator[] {});

	public Property password = new Property(this, "", false, new Validator[] {});

	public Property sysType = new Property(this, "", false, new Validator[] {});

	public Property sourceNumber = new Property(this, "", false, new Validator[] {});

	/**
	 * International by default, where the back end defaults to National.
	 */
	public ChoiceProperty typeOfNumber = new ChoiceProperty(this, "1 - International", TON_CHOICES, true, new Validator[] {});

	/**
	 * ISDN (E163/E164), code 1, is the default in both SMPP profiles.
	 */
	public ChoiceProperty numericPlanIndicator = new ChoiceProperty(this, "1 - ISDN (E163/E164)", NPI_CHOICES, true, new Validator[] {});

	/**
	 * The same four encodings as the back end and the SMS server offer.
	 */
	public ChoiceProperty encodingType = new ChoiceProperty(this, "GSM", "GSM, US-ASCII, ISO-LATIN-1, UCS-2", true, new Validator[] {});

	public Property sevenbitPacking = new Property(this, false);

	/**
	 * A zero is within bounds only for this timer; the other two start at 1 second.
	 */
	public Property automaticLinkCheckTimeout = new Property(this, 60, "s", 0, 86400);

	public Property smscResponseTimeout = new Property(this, 30, "s", 1, 86400);

	/**
	 * All three timers are in seconds, with 86400 (one day) as the upper bound.
	 */
	public Property smscReconnectionTimer = new Property(this, 30, "s", 1, 86400);
}
