package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.intercom.back.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the intercom back end, which writes the events it gets as lines of a file for the
 * intercom front end to fetch: the file prefix, the delimiter (a character, or its ASCII code as
 * \nnn), the parameters of a line, one a row, the records per file and when files are closed
 * (interval in seconds, or times of day "H:mm;H:mm").
 */
public class IntercomBackProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public IntercomBackProfile(BaseSystem esys) {
		super(esys);
	}

	public Property filePrefix = new Property(this, "intercom", true, new Validator[] {});

	public Property delimiter = new Property(this, ",", true, new Validator[] {});

	public Property parameterList = new Property(this, 0, 1, new String[] {
		"Parameter"
	}, new int[] {
		150
	}, new Validator[] {});

	public Property maxIpdrPerBlock = new Property(this, 1000, "records", 0, Integer.MAX_VALUE);

	public Property schedulingVal = new Property(this, 60, "s", 0, Integer.MAX_VALUE);

	public Property distTimes = new Property(this, "", false, new Validator[] {});
}
