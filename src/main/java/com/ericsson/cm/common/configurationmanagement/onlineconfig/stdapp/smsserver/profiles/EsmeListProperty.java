package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smsserver.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

import java.util.HashMap;

/**
 * The ESMEs that may bind to the SMS server, one a row: system id and password.
 */
public class EsmeListProperty extends Property {

	private static final long serialVersionUID = 1L;

	public EsmeListProperty(Profile aProfile) {
		super(aProfile, 0, 2, new String[] {
			"System Id", "Password"
		}, new int[] {
			150, 150
		}, new Validator[] {});
	}

	/**
	 * @return the password of each system id
	 */
	public HashMap<String, String> getEsmeTable() {
		HashMap<String, String> theTable = new HashMap<String, String>();
		for (Object[] theRow : getMatrixValue()) {
			theTable.put(String.valueOf(theRow[0]), String.valueOf(theRow[1]));
		}
		return theTable;
	}
}
