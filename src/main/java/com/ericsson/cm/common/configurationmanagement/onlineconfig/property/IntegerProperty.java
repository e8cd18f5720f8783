package com.ericsson.cm.common.configurationmanagement.onlineconfig.property;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * A whole number from its minimum to its maximum, counted in its unit.
 */
public class IntegerProperty extends Property {

	private static final long serialVersionUID = 1L;

	public IntegerProperty(Profile aProfile, int aValue, String aUnit, int aMin, int aMax) {
		super(aProfile, aValue, aUnit, aMin, aMax);
	}

	public IntegerProperty(Profile aProfile, int aValue, String aUnit, int aMin, int aMax, Validator[] theValidators) {
		super(aProfile, aValue, aUnit, aMin, aMax, theValidators);
	}

	@Override
	public Integer getValue() {
		return getIntValue();
	}
}
