package com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate;

import com.ericsson.cm.common.util.IniFile;

/**
 * Base of the updaters that bring an INI file (configuration, alarm settings, users, user
 * properties, database marks) up to the running software's version. An updater reads the
 * revision and build number that the file was written by with the methods below, runs every
 * migration step that is not older, and stamps the file with the software's version.
 */
public abstract class AbstractUpdater {

	/**
	 * Reads the revision that the file was written by. Files written before the revision key was
	 * kept hold only the version, which then stands for the revision. A file with neither gives
	 * "", the lowest revision, so that every step runs on it.
	 *
	 * @param anIniFile the file to read
	 * @param aSubject the subject that holds the keys
	 * @param aVersionKey the key of the version
	 * @param aRevisionKey the key of the revision
	 * @return the revision, never null
	 */
	protected static String revisionString(IniFile anIniFile, String aSubject, String aVersionKey,
			String aRevisionKey) {
		String theRevision = anIniFile.getValue(aSubject, aRevisionKey);
		if (theRevision == null || theRevision.length() == 0) {
			theRevision = anIniFile.getValue(aSubject, aVersionKey);
		}
		return theRevision == null ? "" : theRevision;
	}

	/**
	 * Reads the build number that the file was written by.
	 *
	 * @return the build number, 0 if the key is missing or not a number
	 */
	protected static int buildNumber(IniFile anIniFile, String aSubject, String aBuildKey) {
		String theBuild = anIniFile.getValue(aSubject, aBuildKey);
		if (theBuild != null) {
			try {
				return Integer.parseInt(theBuild.trim());
			} catch (NumberFormatException e) {
				// an unreadable build number counts as the first build
			}
		}
		return 0;
	}
}
