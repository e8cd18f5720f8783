package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the directory and file index settings of the scheduled file distributor's common
 * profile to the properties that it reads now, which begin with a small letter: diskDir,
 * indexStart, indexEnd and resetIndexAtStart. The CDR distributor's common profile, which has the
 * same name and keeps the capitals, holds none of the record and encoding settings that tell the
 * file distributor's apart.
 */
public class FileDistributorProfileMigrator extends AbstractJobMigration {

	public FileDistributorProfileMigrator() {
		super("CXC_172_8170_R4A", 100);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "CommonDistributorProfile")) {
			if (anIniFile.getValue(theSubject, "maxRecordsPerFile") != null
					|| anIniFile.getValue(theSubject, "encodingType") != null
					|| anIniFile.getValue(theSubject, "outputCharacteristics") != null) {
				for (String theOld : RENAMED) {
					String theNew = Character.toLowerCase(theOld.charAt(0)) + theOld.substring(1);
					isChanged = changePropertyName(theOld, theNew, anIniFile, theSubject) || isChanged;
				}
			}
		}
		return isChanged;
	}

	private static final String[] RENAMED = { "DiskDir", "IndexStart", "IndexEnd", "ResetIndexAtStart" };
}
