package cmg.services.config.configupdate.v7v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Gives the file transfers of the distributors' FTP profiles the retries and the retry
 * interval of the connection, where they have none of their own: the transfer retries were
 * parted from the connection retries, and a file keeps being retried as it was.
 */
public class DistributorMigrator extends AbstractJobMigration {

	public DistributorMigrator() {
		super("CXC_172_8170_R4C", 3001);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "FtpDistributorProfile")) {
			String theRetries = anIniFile.getValue(theSubject, "retries");
			String theInterval = anIniFile.getValue(theSubject, "retryInterval");
			if (theRetries != null) {
				isChanged = addProperty("retriesForTransfer", theRetries, anIniFile, theSubject) || isChanged;
			}
			if (theInterval != null) {
				isChanged = addProperty("retryIntervalForTransfer", theInterval, anIniFile, theSubject) || isChanged;
			}
		}
		return isChanged;
	}
}
