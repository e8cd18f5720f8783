package com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a parameter directory profile, by name, as they were when it was made.
 */
public class ParameterDirectoryService {

	private final Map<String, String> myParameters = new HashMap<String, String>();

	public ParameterDirectoryService(ParameterDirectoryProfile aProfile) {
		if (aProfile != null) {
			for (Object[] theRow : aProfile.parameters.getMatrixValue()) {
				if (theRow.length > 1 && theRow[0] != null && theRow[0].toString().trim().length() > 0) {
					myParameters.put(theRow[0].toString().trim(), theRow[1] == null ? "" : theRow[1].toString());
				}
			}
		}
	}

	/**
	 * @throws ParameterDirectoryException if the directory has no such parameter
	 */
	public String getValue(String aName) throws ParameterDirectoryException {
		String theValue = myParameters.get(aName);
		if (theValue == null) {
			throw new ParameterDirectoryException("The parameter directory holds no " + aName + ".");
		}
		return theValue;
	}

	public boolean contains(String aName) {
		return myParameters.containsKey(aName);
	}
}
