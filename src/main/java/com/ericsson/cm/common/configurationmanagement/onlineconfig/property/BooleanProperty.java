package com.ericsson.cm.common.configurationmanagement.onlineconfig.property;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * A flag.
 */
public class BooleanProperty extends Property {

	private static final long serialVersionUID = 1L;

	public BooleanProperty(Profile aProfile, boolean aValue) {
		super(aProfile, aValue);
	}

	@Override
	public Boolean getValue() {
		return Boolean.valueOf(getBooleanValue());
	}
}
