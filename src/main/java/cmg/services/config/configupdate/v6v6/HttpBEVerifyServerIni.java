package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the trust store that the HTTP back end verifies its servers with to the property that
 * the activity reads now, truststore.
 */
public class HttpBEVerifyServerIni extends AbstractJobMigration {

	public HttpBEVerifyServerIni() {
		super("CXC_172_8170_R3A", 506);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "HttpBackendProfile")) {
			isChanged = changePropertyName("trustStore", "truststore", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
