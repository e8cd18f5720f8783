package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the protocol of the HTTP server's profile to the property that the activity reads now,
 * myprotocol.
 */
public class HttpFEProfileMigrator extends AbstractJobMigration {

	public HttpFEProfileMigrator() {
		super("CXC_172_8170_R3A", 508);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "HttpServerProfile")) {
			isChanged = changePropertyName("protocol", "myprotocol", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
