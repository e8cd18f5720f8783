package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the duplicate detection switch of the Diameter front end's session profile to the
 * property that the front end reads now, duplicateRequestDetection.
 */
public class DiameterDuplicateDetectionMigrator extends AbstractJobMigration {

	public DiameterDuplicateDetectionMigrator() {
		super("CXC_172_8170_R4A", 101);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterSessionProfile")) {
			isChanged = changePropertyName("duplicateDetection", "duplicateRequestDetection", anIniFile, theSubject)
					|| isChanged;
		}
		return isChanged;
	}
}
