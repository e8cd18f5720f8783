/*
 * Declares the SMS server's settings as public fields, using the typed IntegerProperty and
 * BooleanProperty for numbers and flags, plain Property for the system id, and EsmeListProperty
 * for the table of ESMEs that may bind.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smsserver.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.BooleanProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.IntegerProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the SMS server: the port that ESMEs bind to, the server's system id, the ESMEs
 * and their passwords, how long messages are passed on and encoded, and its timers in seconds.
 */
public class SmppSmscFrontendProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public SmppSmscFrontendProfile(BaseSystem esys) {
		super(esys);
	}

	public IntegerProperty port = new IntegerProperty(this, 2775, "", 1, 65535);

	public Property sysId = new Property(this, "SMSC", true, new Validator[] {});

	public BooleanProperty authenticateEsme = new BooleanProperty(this, true);

	/**
	 * getEsmeTable builds a HashMap row by row, so a system id written twice keeps the later row's
	 * password; unlike the RADIUS host list, ids are not trimmed.
	 */
	public EsmeListProperty esmeList = new EsmeListProperty(this);

	public BooleanProperty passAsFragments = new BooleanProperty(this, false);

	/**
	 * Same choices and default as the SMPP back end's fragmentation, with fragmentSize again
	 * defaulting to 140 octets.
	 */
	public ChoiceProperty fragmentationType = new ChoiceProperty(this, "None", "None, SAR, UDH", true, new Validator[] {});

	public IntegerProperty fragmentSize = new IntegerProperty(this, 140, "octets", 1, 65535);

	public ChoiceProperty encodingType = new ChoiceProperty(this, "GSM", "GSM, US-ASCII, ISO-LATIN-1, UCS-2", true, new Validator[] {});

	public BooleanProperty sevenbitPacking = new BooleanProperty(this, false);

	public BooleanProperty sendDeliveryReceipt = new BooleanProperty(this, false);

	public IntegerProperty sessionInitTimer = new IntegerProperty(this, 30, "s", 1, 86400);

	/**
	 * Defaults to 300 seconds (five minutes); this timer and the other two allow 1 second up to
	 * one day (86400).
	 */
	public IntegerProperty sessionInactivityTimer = new IntegerProperty(this, 300, "s", 1, 86400);

	public IntegerProperty smscResponseTimer = new IntegerProperty(this, 30, "s", 1, 86400);
}
