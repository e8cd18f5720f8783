package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the persistence switch of the container's profile, which keeps the sessions in a
 * database, to the property that the container reads now, isPersistent.
 */
public class PersistentSessionMigrator extends AbstractJobMigration {

	public PersistentSessionMigrator() {
		super("CXC_172_8170_R3A", 504);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "PersistentContainerProfile")) {
			isChanged = changePropertyName("persistent", "isPersistent", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
