package cmg.services.config.configupdate.v5v5;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Removes the synchronous switch from the ABM back end's profile: the back end now always
 * sends its requests without waiting for the answers, which a receiver hands back.
 */
public class AbmBESynchronousMigrator extends AbstractJobMigration {

	public AbmBESynchronousMigrator() {
		super("CXC_172_8170_R2A", 500);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "AbmProfile")) {
			isChanged = deleteProperty("synchronous", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
