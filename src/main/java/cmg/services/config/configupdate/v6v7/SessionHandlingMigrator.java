package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the stateless session mode of the Diameter session profile to the property that the
 * front end reads now, statelessModeEnabled.
 */
public class SessionHandlingMigrator extends AbstractJobMigration {

	public SessionHandlingMigrator() {
		super("CXC_172_8170_R4A", 501);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterSessionProfile")) {
			isChanged = changePropertyName("statelessMode", "statelessModeEnabled", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
