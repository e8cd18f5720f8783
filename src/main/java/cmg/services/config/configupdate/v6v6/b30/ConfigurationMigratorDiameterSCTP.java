package cmg.services.config.configupdate.v6v6.b30;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Turns the SCTP switch of the Diameter profiles into their transport protocol, SCTP or TCP,
 * the property that the front and the back end read now.
 */
public class ConfigurationMigratorDiameterSCTP extends AbstractJobMigration {

	public ConfigurationMigratorDiameterSCTP() {
		super("CXC_172_8170_R3A", 30);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			String theSctp = anIniFile.getValue(theSubject, "useSCTP");
			if (theSctp != null) {
				changeProperty("transportProtocol", Boolean.parseBoolean(theSctp.trim()) ? "SCTP" : "TCP", anIniFile,
						theSubject);
				deleteProperty("useSCTP", anIniFile, theSubject);
				isChanged = true;
			}
		}
		return isChanged;
	}
}
