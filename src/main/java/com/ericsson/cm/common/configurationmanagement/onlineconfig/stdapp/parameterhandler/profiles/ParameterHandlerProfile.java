package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parameterhandler.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The commands of the parameter handler, one a row: the command (Set, Time, Increase, Decrease,
 * Append, Delete, Move), the destination parameter and its type (Event, Entity), the source
 * parameter and its type (Event, Entity, Fixed value).
 */
public class ParameterHandlerProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public ParameterHandlerProfile(BaseSystem esys) {
		super(esys);
	}

	public Property commands = new Property(this, 0, 5, new String[] {
		"Command", "Destination", "Destination type", "Source", "Source type"
	}, new int[] {
		80, 120, 80, 120, 80
	}, new Validator[] {});
}
