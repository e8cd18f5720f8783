package cmg.services.config.configupdate.v6v7.b272;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the vendor and the product name that a Diameter node gives in its capabilities
 * exchange to the properties that the front and the back end read now, ownVendorId and
 * ownProductID.
 */
public class DiameterCERImprovements extends AbstractJobMigration {

	public DiameterCERImprovements() {
		super("CXC_172_8170_R4A", 272);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			isChanged = changePropertyName("vendorId", "ownVendorId", anIniFile, theSubject) || isChanged;
			isChanged = changePropertyName("productName", "ownProductID", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
