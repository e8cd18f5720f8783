package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Turns the response timeout of the Diameter session profile from milliseconds into seconds, the
 * unit that the front end reads it in: a timeout above the highest number of seconds allowed,
 * 3600, was given in milliseconds, and is rounded up to whole seconds.
 */
public class DiameterFEResponseTimeoutMigrator extends AbstractJobMigration {

	public DiameterFEResponseTimeoutMigrator() {
		super("CXC_172_8170_R4A", 505);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterSessionProfile")) {
			String theTimeout = anIniFile.getValue(theSubject, "responseTimeout");
			try {
				long theMillis = theTimeout == null ? 0 : Long.parseLong(theTimeout.trim());
				if (theMillis > 3600) {
					isChanged = changeProperty("responseTimeout", String.valueOf(Math.min(3600, (theMillis + 999) / 1000)),
							anIniFile, theSubject) || isChanged;
				}
			} catch (NumberFormatException e) {
				// left to the check of the profile
			}
		}
		return isChanged;
	}
}
