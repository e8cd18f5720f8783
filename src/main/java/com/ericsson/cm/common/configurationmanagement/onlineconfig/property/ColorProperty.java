package com.ericsson.cm.common.configurationmanagement.onlineconfig.property;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

import java.awt.Color;

/**
 * A colour, written as its RGB value in hex, such as "ffffcc".
 */
public class ColorProperty extends Property {

	private static final long serialVersionUID = 1L;

	public ColorProperty(Profile aProfile, Color aColor) {
		super(aProfile, toText(aColor), true, new Validator[] {});
	}

	private static String toText(Color aColor) {
		return String.format("%06x", aColor.getRGB() & 0xFFFFFF);
	}

	@Override
	public Color getValue() {
		return new Color(Integer.parseInt(getValueAsString(), 16));
	}

	@Override
	public void setValueAsString(String aValue) throws SetPropertyValueException {
		if (aValue == null || !aValue.trim().matches("[0-9a-fA-F]{6}")) {
			throw new SetPropertyValueException("'" + aValue + "' is not a colour of six hex digits.");
		}
		super.setValueAsString(aValue.trim());
	}
}
