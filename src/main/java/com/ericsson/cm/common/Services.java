package com.ericsson.cm.common;

import com.ericsson.cm.common.license.LicenseStorage;

import java.util.Map;

/**
 * The licences as the shared code sees them: the server hands on here the licences that its
 * manager gave it.
 */
public final class Services {

	private static volatile LicenseStorage theLicenseStorage;

	private Services() {
	}

	public static void setLicenseStorage(LicenseStorage aLicenseStorage) {
		theLicenseStorage = aLicenseStorage;
	}

	/**
	 * @return whether the licences enable the function; false while there are none
	 */
	public static boolean isLicensedItem(String aKey) {
		LicenseStorage theStorage = theLicenseStorage;
		if (theStorage == null || aKey == null) {
			return false;
		}
		Map<String, Boolean> theFunctions = theStorage.getLicenseGroupInfo().getFunctionMap();
		return Boolean.TRUE.equals(theFunctions.get(aKey));
	}
}
