package com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate;

import com.ericsson.cm.common.util.IniFile;

/**
 * Turns the message timeout of the Diameter charging back end's session profile from
 * milliseconds into whole seconds, rounded up, under the property that the back end reads now,
 * messageTimeoutSeconds.
 */
public class DiameterChargingBEMigration extends AbstractJobMigration {

	public DiameterChargingBEMigration() {
		super("CXC_172_8170_R4A", 502);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterSessionProfile")) {
			String theTimeout = anIniFile.getValue(theSubject, "messageTimeout");
			if (theTimeout != null) {
				try {
					long theMillis = Long.parseLong(theTimeout.trim());
					addProperty("messageTimeoutSeconds", String.valueOf(Math.max(1, (theMillis + 999) / 1000)), anIniFile,
							theSubject);
				} catch (NumberFormatException e) {
					// the default of the profile stands
				}
				deleteProperty("messageTimeout", anIniFile, theSubject);
				isChanged = true;
			}
		}
		return isChanged;
	}
}
