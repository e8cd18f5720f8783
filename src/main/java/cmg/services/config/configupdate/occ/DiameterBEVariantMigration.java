package cmg.services.config.configupdate.occ;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the variant of the Diameter back end's session profile to the property that the back
 * end reads now, application.
 */
public class DiameterBEVariantMigration extends AbstractJobMigration {

	/**
	 * @param aProductRevision the revision, in the numbering of the product that runs the step
	 * @param aBuildNumber the build number of that revision
	 */
	public DiameterBEVariantMigration(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterSessionProfile")) {
			isChanged = changePropertyName("variant", "application", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
