package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.cdrdistributor.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the CDR distributor: where the CDR files are written and kept, how they are named
 * and numbered, when they are closed (time slice, block size, records per file) and when they are
 * distributed (interval in seconds, or times of day "H:mm;H:mm").
 */
public class CommonDistributorProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public CommonDistributorProfile(BaseSystem esys) {
		super(esys);
	}

	public Property workingDir = new Property(this, "", true, new Validator[] {});

	public Property createLocalDir = new Property(this, true);

	public Property DiskDir = new Property(this, "", false, new Validator[] {});

	public Property fileName = new Property(this, "", false, new Validator[] {});

	public Property IndexStart = new Property(this, 1, "", 0, Integer.MAX_VALUE);

	public Property IndexEnd = new Property(this, 999999, "", 1, Integer.MAX_VALUE);

	public Property ResetIndexAtStart = new Property(this, false);

	public Property maxIpdrPerBlock = new Property(this, 0, "records", 0, Integer.MAX_VALUE);

	public Property timeSlice = new Property(this, 0, "s", 0, Integer.MAX_VALUE);

	public Property blockSize = new Property(this, 1, "records", 0, Integer.MAX_VALUE);

	public Property schedulingVal = new Property(this, 60, "s", 0, Integer.MAX_VALUE);

	public Property distTimes = new Property(this, "", false, new Validator[] {});

	public ChoiceProperty compress = new ChoiceProperty(this, "NONE", "NONE, ZIP, GZIP", true, new Validator[] {});

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM", true, new Validator[] {});
}
