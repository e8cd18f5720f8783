package com.ericsson.cm.common.authorisation.license;

import java.util.List;
import java.util.logging.Logger;

/**
 * A client of a licence server. The methods answer the server's result code: 0 is success, and
 * SentinelLicenseManager.showLicenseMessage tells what another code means.
 */
public interface LicenseManager {

	void setLogger(Logger aLogger);

	int requestLicense(String aFeature, String aVersion);

	int releaseLicense(String aFeature, String aVersion);

	/**
	 * Adds the licences that the server holds for the feature to the list.
	 */
	int getFeatureInfo(String aFeature, String aVersion, List<LMFeatureInfo> theInfo);
}
