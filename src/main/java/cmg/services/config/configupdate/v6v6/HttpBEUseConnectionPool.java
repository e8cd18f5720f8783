package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Points every HTTP back end that names no connection of the HTTP connection pool at the
 * connection named after its activity, the one that the node makes of the activity's own
 * connection settings when it moves them into the pool.
 */
public class HttpBEUseConnectionPool extends AbstractJobMigration {

	public HttpBEUseConnectionPool() {
		super("CXC_172_8170_R3A", 501);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "HttpBackendProfile")) {
			String theId = anIniFile.getValue(theSubject, "myConnectionIdentifier");
			int theDot = theSubject.lastIndexOf('.');
			if ((theId == null || theId.length() == 0) && theDot > 0) {
				anIniFile.deleteValue(theSubject, "myConnectionIdentifier");
				isChanged = addProperty("myConnectionIdentifier", theSubject.substring(0, theDot), anIniFile, theSubject)
						|| isChanged;
			}
		}
		return isChanged;
	}
}
