package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * How an event is written as a line of ASCII: the delimiter between the values, and the
 * parameters of the event that make the line, one a row.
 */
public class DREncoderProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public DREncoderProfile(BaseSystem esys) {
		super(esys);
	}

	public Property delimiter = new Property(this, ",", true, new Validator[] {});

	public Property eventList = new Property(this, 0, 1, new String[] {
		"Parameter"
	}, new int[] {
		150
	}, new Validator[] {});
}
