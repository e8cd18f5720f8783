package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Gives the job profile of a configuration that names no product revision the revision that the
 * file was written by, as the file's overall properties hold it.
 */
public class RevisionHandlingMigrator extends AbstractJobMigration {

	public RevisionHandlingMigrator() {
		super("CXC_172_8170_R4A", 506);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		String theRevision = anIniFile.getValue(OVERALL_PROPERTIES, "revision");
		String theOld = anIniFile.getValue("JobProfile", "productRevision");
		if (anIniFile.findSubjectLine("JobProfile") < 0 || theRevision == null || theRevision.length() == 0
				|| (theOld != null && theOld.length() > 0)) {
			return false;
		}
		return changeProperty("productRevision", theRevision, anIniFile, "JobProfile");
	}
}
