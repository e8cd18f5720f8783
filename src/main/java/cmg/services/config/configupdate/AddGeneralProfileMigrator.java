package cmg.services.config.configupdate;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Adds to a configuration the subjects of the general profiles that it lacks, the job constants
 * and the parameter directory, each with an empty table: a configuration holds every general
 * profile of the job now.
 */
public class AddGeneralProfileMigrator extends AbstractJobMigration {

	/**
	 * @param aProductRevision the revision, in the numbering of the product that runs the step
	 * @param aBuildNumber the build number of that revision
	 */
	public AddGeneralProfileMigrator(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		if (anIniFile.getValue(OVERALL_PROPERTIES, "systems") == null) {
			return false;
		}
		boolean isChanged = false;
		if (anIniFile.findSubjectLine("JobConstantsProfile") < 0) {
			isChanged = addProperty("constants", "", anIniFile, "JobConstantsProfile");
		}
		if (anIniFile.findSubjectLine("ParameterDirectoryProfile") < 0) {
			isChanged = addProperty("parameters", "", anIniFile, "ParameterDirectoryProfile") || isChanged;
		}
		return isChanged;
	}
}
