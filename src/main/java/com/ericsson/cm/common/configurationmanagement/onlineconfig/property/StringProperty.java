package com.ericsson.cm.common.configurationmanagement.onlineconfig.property;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * A text property.
 */
public class StringProperty extends Property {

	private static final long serialVersionUID = 1L;

	public StringProperty(Profile aProfile, String aValue, boolean aMandatory, Validator[] theValidators) {
		super(aProfile, aValue, aMandatory, theValidators);
	}

	@Override
	public String getValue() {
		return getValueAsString();
	}
}
