package cmg.services.config.configupdate.v5v5.b384;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the reconnect time of the ABM back end's profile to the property that the activity
 * reads now, reconnectTextBox.
 */
public class AbmBEMigrator extends AbstractJobMigration {

	public AbmBEMigrator() {
		super("CXC_172_8170_R2A", 384);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "AbmProfile")) {
			isChanged = changePropertyName("reconnectTime", "reconnectTextBox", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
