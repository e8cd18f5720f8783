package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.util.IniFile;

/**
 * The profile changes made to a running configuration, in INI form: the subject SYSTEMS lists the
 * changed systems as its variables ("General" for the configuration's own profiles), and the
 * subject of each of them holds its new values under "ProfileShortName.field" keys. The values
 * that the changes replace are kept as they are applied, so that they can be rolled back.
 */
public class RuntimeIniValues extends IniFile {

	public static final String SYSTEMS = "SYSTEMS";

	public static final String GENERAL = "General";

	private final ConfigRevId myConfigRevId;

	private final IniFile myRollback = new IniFile();

	public RuntimeIniValues(ConfigRevId aConfigRevId) {
		myConfigRevId = aConfigRevId;
	}

	public ConfigRevId getConfigRevId() {
		return myConfigRevId;
	}

	/**
	 * Sets a new value, listing its system in SYSTEMS.
	 */
	public void addChange(String aSystem, String aKey, String aValue) {
		setValue(SYSTEMS, aSystem, "");
		setValue(aSystem, aKey, aValue);
	}

	/**
	 * @return the keys of the subject in row 0 and their values in row 1
	 */
	public String[][] getAssignments(String aSubject) {
		String[] theKeys = getVariables(aSubject);
		String[] theValues = new String[theKeys.length];
		for (int i = 0; i < theKeys.length; i++) {
			theValues[i] = getValue(aSubject, theKeys[i]);
		}
		return new String[][] {theKeys, theValues};
	}

	/**
	 * Keeps the value that a change replaces, the first one only when a key is changed twice.
	 */
	public void addPropertyRollbackValues(String aSubject, String aKey, String anOldValue) {
		if (myRollback.getValue(aSubject, aKey) == null) {
			myRollback.setValue(aSubject, aKey, anOldValue);
		}
	}

	/**
	 * @return the changes that put back the values that these changes replaced
	 */
	public RuntimeIniValues rollbackValues() {
		RuntimeIniValues theRollback = new RuntimeIniValues(myConfigRevId);
		for (String theSubject : myRollback.getSubjects()) {
			for (String theKey : myRollback.getVariables(theSubject)) {
				theRollback.addChange(theSubject, theKey, myRollback.getValue(theSubject, theKey));
			}
		}
		return theRollback;
	}

	/**
	 * @return the key of a property: "ProfileShortName.field"
	 */
	public static String createKeyPrefix(Property aProperty) {
		return creatKeyPrefix(aProperty.getProfile(), aProperty.getFieldName());
	}

	public static String creatKeyPrefix(Profile aProfile, String aFieldName) {
		return aProfile.getClassShortName() + "." + aFieldName;
	}
}
