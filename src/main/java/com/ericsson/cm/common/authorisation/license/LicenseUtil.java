package com.ericsson.cm.common.authorisation.license;

import com.ericsson.cm.common.util.IniFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the licence keys of the functions (cmg/authorisation/Function.ini): each subject is a
 * release version, each variable in it a grouped licence key and its value the individual keys
 * that the group licenses, separated by commas. The subject FEATURE_NAMES instead gives each
 * grouped key the full name of the feature.
 */
public final class LicenseUtil {

	public static final String FEATURE_NAMES = "FEATURE_NAMES";

	private static final Map<String, String> theFeatureNames = new HashMap<String, String>();

	private LicenseUtil() {
	}

	/**
	 * @return version to grouped key to individual keys, in the order of the file
	 */
	public static Map<String, Map<String, String[]>> getKeys(IniFile aFile) {
		Map<String, Map<String, String[]>> theKeys = new LinkedHashMap<String, Map<String, String[]>>();
		for (String theSubject : aFile.getSubjects()) {
			if (FEATURE_NAMES.equals(theSubject)) {
				synchronized (theFeatureNames) {
					for (String theKey : aFile.getVariables(theSubject)) {
						theFeatureNames.put(theKey, aFile.getValue(theSubject, theKey));
					}
				}
				continue;
			}
			Map<String, String[]> theGroups = new LinkedHashMap<String, String[]>();
			for (String theGroup : aFile.getVariables(theSubject)) {
				String theValue = aFile.getValue(theSubject, theGroup);
				theGroups.put(theGroup, theValue.isEmpty() ? new String[0] : theValue.split("\\s*,\\s*"));
			}
			theKeys.put(theSubject, theGroups);
		}
		return theKeys;
	}

	/**
	 * @return grouped key to the feature's full name, as the last read file gave them
	 */
	public static Map<String, String> getLicensedFeatureMap() {
		synchronized (theFeatureNames) {
			return Collections.unmodifiableMap(new HashMap<String, String>(theFeatureNames));
		}
	}
}
