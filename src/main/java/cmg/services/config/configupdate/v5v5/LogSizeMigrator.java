package cmg.services.config.configupdate.v5v5;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Brings the log size of the logging profiles into the range of the property, 100 to 50000
 * kB: a size out of it is set to the nearest bound, and one that is no number to the default,
 * 5000 kB.
 */
public class LogSizeMigrator extends AbstractJobMigration {

	public LogSizeMigrator() {
		super("CXC_172_8170_R2A", 501);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "LoggingProfile")) {
			String theValue = anIniFile.getValue(theSubject, "logSize");
			if (theValue != null) {
				int theSize;
				try {
					theSize = Math.max(100, Math.min(50000, Integer.parseInt(theValue.trim())));
				} catch (NumberFormatException e) {
					theSize = 5000;
				}
				isChanged = changeProperty("logSize", String.valueOf(theSize), anIniFile, theSubject) || isChanged;
			}
		}
		return isChanged;
	}
}
