package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the duplicate detection switch of the SCAP Diameter pool's and of the SCAP front
 * end's profiles to the property that they read now, duplicateRequestDetection.
 */
public class DuplicateRequestDetectionMigrator extends AbstractJobMigration {

	public DuplicateRequestDetectionMigrator() {
		super("CXC_172_8170_R3A", 503);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theProfile : new String[] { "SCAPDiameterPoolProfile", "SCAPv1FrontEndProfile" }) {
			for (String theSubject : getProfileSubjects(anIniFile, theProfile)) {
				isChanged = changePropertyName("duplicateDetection", "duplicateRequestDetection", anIniFile, theSubject)
						|| isChanged;
			}
		}
		return isChanged;
	}
}
