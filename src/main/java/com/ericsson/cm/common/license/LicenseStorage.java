package com.ericsson.cm.common.license;

import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The licences that the manager hands to a server: each feature's licence, and which functions
 * they enable.
 */
public class LicenseStorage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, LicenseKeyValue> myLicenses = new HashMap<String, LicenseKeyValue>();

	private final LicenseGroupInfo myLicenseGroupInfo = new LicenseGroupInfo();

	/**
	 * @return the feature's licence, or null if there is none
	 */
	public LicenseKeyValue existService(String aFeatureName) {
		return myLicenses.get(aFeatureName);
	}

	public LicenseGroupInfo getLicenseGroupInfo() {
		return myLicenseGroupInfo;
	}
}
