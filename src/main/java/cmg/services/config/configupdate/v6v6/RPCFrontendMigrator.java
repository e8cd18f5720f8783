package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the listening port of the RPC front end's profile to the property that the activity
 * reads now, port.
 */
public class RPCFrontendMigrator extends AbstractJobMigration {

	public RPCFrontendMigrator() {
		super("CXC_172_8170_R3A", 500);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "RPCFrontendProfile")) {
			isChanged = changePropertyName("listenPort", "port", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
