package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The parameters of a configuration that its business logic reads as "Config.name": a table of
 * name and value.
 */
public class JobConstantsProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public JobConstantsProfile(BaseSystem esys) {
		super(esys);
	}

	/** Rows of name, value and data type (String, Integer, Long, Short, Float or Double). */
	public Property constants = new Property(this, 10, 3, new String[] {"Name", "Value", "Type"}, new int[] {40, 40, 20},
			new Validator[] {});

	/**
	 * @return the text of a cell, "" for none
	 */
	public static String getValue(Object aCell) {
		return aCell == null ? "" : aCell.toString().trim();
	}
}
