package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the deploy context of the older web services back end's general profile to the
 * property that the activity reads now, deployContext.
 */
public class OldWebServiceMigrator extends AbstractJobMigration {

	public OldWebServiceMigrator() {
		super("CXC_172_8170_R3A", 509);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "WebServiceBEGeneralProfile")) {
			isChanged = changePropertyName("context", "deployContext", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
