package com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation;

import java.io.Serializable;

/**
 * A rule that a property's text must meet before it is taken as the property's value.
 */
public interface Validator extends Serializable {

	/**
	 * @param aValue the text of the value, a cell's text for a table
	 * @return null when the value is good, else why it is not
	 */
	String validate(String aValue);
}
