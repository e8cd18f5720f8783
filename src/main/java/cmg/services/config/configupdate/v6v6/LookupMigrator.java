package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the connection type of the lookup's profile (LDAP or DNS) to the property that the
 * activity reads now, connectionType.
 */
public class LookupMigrator extends AbstractJobMigration {

	public LookupMigrator() {
		super("CXC_172_8170_R3A", 512);
	}

	/**
	 * For the same step at another revision.
	 */
	protected LookupMigrator(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "LookUpProfile")) {
			isChanged = changePropertyName("type", "connectionType", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
