/*
 * Declares the distributor's settings as public Property fields owned by this profile. Typed
 * variants (BooleanProperty, IntegerProperty, ChoiceProperty) are used where a setting is a flag,
 * a bounded integer or a pick from a fixed list. The other settings use plain Property.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.BooleanProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.IntegerProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the scheduled file distributor: where the files are written and kept, how they are
 * named, encoded and blocked, when they are closed (time slice, block size, records per file) and
 * when they are distributed (interval in seconds, or times of day "H:mm;H:mm").
 */
public class CommonDistributorProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public CommonDistributorProfile(BaseSystem esys) {
		super(esys);
	}

	public Property workingDir = new Property(this, "", true, new Validator[] {});

	public BooleanProperty createLocalDir = new BooleanProperty(this, true);

	public Property diskDir = new Property(this, "", false, new Validator[] {});

	public Property fileName = new Property(this, "", false, new Validator[] {});

	/**
	 * Files are indexed from 1 up to 999999 by default. indexStart may be set to 0, but indexEnd
	 * cannot go below 1.
	 */
	public IntegerProperty indexStart = new IntegerProperty(this, 1, "", 0, Integer.MAX_VALUE);

	public IntegerProperty indexEnd = new IntegerProperty(this, 999999, "", 1, Integer.MAX_VALUE);

	public Property resetIndexAtStart = new Property(this, false);

	/**
	 * The two allowed encodings are passed as one comma-separated string, and ASCII is the
	 * default.
	 */
	public ChoiceProperty encodingType = new ChoiceProperty(this, "Token separated ASCII", "Token separated ASCII, BER", true, new Validator[] {});

	public BooleanProperty indefiniteLengthEncoding = new BooleanProperty(this, false);

	public BooleanProperty validateEachRequest = new BooleanProperty(this, false);

	/**
	 * Output is non-blocked by default; the filler character and block capacity below go with
	 * blocked output.
	 */
	public ChoiceProperty outputCharacteristics = new ChoiceProperty(this, "Non-Blocked Output", "Non-Blocked Output, Blocked Output", true, new Validator[] {});

	public Property fillerCharacter = new Property(this, "0", false, new Validator[] {});

	/**
	 * A block holds 2048 bytes by default, and 0 is accepted.
	 */
	public Property blockCapacity = new Property(this, 2048, "bytes", 0, Integer.MAX_VALUE);

	/**
	 * The time slice, block size and records per file all start at 0, and 0 lies within their
	 * range.
	 */
	public Property timeSlice = new Property(this, 0, "s", 0, Integer.MAX_VALUE);

	public Property blockSize = new Property(this, 0, "records", 0, Integer.MAX_VALUE);

	public Property maxRecordsPerFile = new Property(this, 0, "records", 0, Integer.MAX_VALUE);

	/**
	 * Distribution runs every 60 seconds by default.
	 */
	public Property schedulingVal = new Property(this, 60, "s", 0, Integer.MAX_VALUE);

	public Property distTimes = new Property(this, "", false, new Validator[] {});

	/**
	 * Files are not compressed by default; ZIP and GZIP are the other choices.
	 */
	public ChoiceProperty compress = new ChoiceProperty(this, "NONE", "NONE, ZIP, GZIP", true, new Validator[] {});

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM", true, new Validator[] {});
}
