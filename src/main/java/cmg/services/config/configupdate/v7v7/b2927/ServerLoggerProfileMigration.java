package cmg.services.config.configupdate.v7v7.b2927;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Gives the server log file profile the log size of the logging profile beside it, where it
 * has none: the size of the server's log files moved from the logging profile to the log file
 * profile.
 */
public class ServerLoggerProfileMigration extends AbstractJobMigration {

	public ServerLoggerProfileMigration() {
		super("CXC_172_8170_R4B", 2927);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "LoggingProfile")) {
			String theSize = anIniFile.getValue(theSubject, "logSize");
			String theTarget = theSubject.substring(0, theSubject.length() - "LoggingProfile".length())
					+ "ServerLogFileProfile";
			if (theSize != null) {
				isChanged = addProperty("logSize", theSize, anIniFile, theTarget) || isChanged;
			}
		}
		return isChanged;
	}
}
