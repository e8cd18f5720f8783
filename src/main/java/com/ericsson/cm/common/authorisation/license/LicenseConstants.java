package com.ericsson.cm.common.authorisation.license;

import java.io.File;

/**
 * Constants of the licence handling.
 */
public final class LicenseConstants {

	/** The local back-up of the licences that the licence server last granted. */
	public static final String BACK_UP_LICENSE_FILE_NAME = System.getProperty("cmg.path.etc", "etc") + File.separator
			+ "license.bak";

	private LicenseConstants() {
	}
}
