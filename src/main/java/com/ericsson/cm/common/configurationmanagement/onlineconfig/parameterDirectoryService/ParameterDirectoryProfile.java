package com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The parameter directory of a configuration: parameters that may change while it runs, which
 * the business logic reads in the "configuration" name space. A table of name and value.
 */
public class ParameterDirectoryProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public ParameterDirectoryProfile(BaseSystem esys) {
		super(esys);
	}

	public Property parameters = new Property(this, 10, 2, new String[] {"Name", "Value"}, new int[] {50, 50},
			new Validator[] {});
}
