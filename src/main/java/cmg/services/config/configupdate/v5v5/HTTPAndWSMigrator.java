package cmg.services.config.configupdate.v5v5;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the listening port of the HTTP server's and of the web services back end's profiles
 * to the properties that the activities read now, tomcatPort and listenPort.
 */
public class HTTPAndWSMigrator extends AbstractJobMigration {

	public HTTPAndWSMigrator() {
		super("CXC_172_8170_R2A", 502);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "HttpServerProfile")) {
			isChanged = changePropertyName("port", "tomcatPort", anIniFile, theSubject) || isChanged;
		}
		for (String theSubject : getProfileSubjects(anIniFile, "WebServiceBEGeneralProfile")) {
			isChanged = changePropertyName("port", "listenPort", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
