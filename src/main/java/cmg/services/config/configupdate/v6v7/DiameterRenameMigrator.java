package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the own host of the Diameter back end's profile to the property that the back end reads
 * now, ownDiameterIdentity. The front end's profile, which has a locally supported applications
 * table, keeps its own host.
 */
public class DiameterRenameMigrator extends AbstractJobMigration {

	public DiameterRenameMigrator() {
		super("CXC_172_8170_R4A", 504);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			if (anIniFile.getValue(theSubject, "localAppTable") == null
					&& anIniFile.getValue(theSubject, "ownDiameterIdentity") == null) {
				isChanged = changePropertyName("ownHost", "ownDiameterIdentity", anIniFile, theSubject) || isChanged;
			}
		}
		return isChanged;
	}
}
