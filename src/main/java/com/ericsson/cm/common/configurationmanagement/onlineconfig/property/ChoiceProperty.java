package com.ericsson.cm.common.configurationmanagement.onlineconfig.property;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text property whose value is one of its choices, or several of them parted by commas.
 */
public class ChoiceProperty extends Property {

	private static final long serialVersionUID = 1L;

	private final List<String> myChoices;

	/**
	 * @param theChoices the choices, parted by commas
	 */
	public ChoiceProperty(Profile aProfile, String aValue, String theChoices, boolean aMandatory, Validator[] theValidators) {
		this(aProfile, aValue, split(theChoices), aMandatory, theValidators);
	}

	public ChoiceProperty(Profile aProfile, String aValue, String[] theChoices) {
		this(aProfile, aValue, theChoices, true, new Validator[] {});
	}

	public ChoiceProperty(Profile aProfile, String aValue, String[] theChoices, boolean aMandatory, Validator[] theValidators) {
		super(aProfile, aValue, aMandatory, theValidators);
		myChoices = new ArrayList<String>(Arrays.asList(theChoices));
	}

	private static String[] split(String theChoices) {
		List<String> theItems = new ArrayList<String>();
		for (String theItem : (theChoices == null ? "" : theChoices).split(",")) {
			if (theItem.trim().length() > 0) {
				theItems.add(theItem.trim());
			}
		}
		return theItems.toArray(new String[theItems.size()]);
	}

	public String[] getChoices() {
		return myChoices.toArray(new String[myChoices.size()]);
	}

	/**
	 * @return the chosen values
	 */
	public String[] getChoiceValue() {
		return split(getValueAsString());
	}

	/**
	 * @throws SetPropertyValueException if a part of the value is not one of the choices
	 */
	@Override
	public void setValueAsString(String aValue) throws SetPropertyValueException {
		for (String thePart : split(aValue)) {
			if (!myChoices.contains(thePart)) {
				throw new SetPropertyValueException("'" + thePart + "' is not one of " + myChoices + ".");
			}
		}
		super.setValueAsString(aValue);
	}
}
