package cmg.services.config.configupdate.occ;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.IniFile;

/**
 * Adds to the alarm settings the alarms of the account finder's lookup, raised while the
 * connection to its primary or its secondary server cannot be set up.
 */
public class AccountFinderLookupAlarmIniMigrator extends AbstractJobMigration {

	/**
	 * @param aProductRevision the revision, in the numbering of the product that runs the step
	 * @param aBuildNumber the build number of that revision
	 */
	public AccountFinderLookupAlarmIniMigrator(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = addAlarm(anIniFile, NotificationId.ACCOUNTFINDER_LOOKUP_PRIMARY_CONN_ESTAB_ERROR,
				NotificationId.ACCOUNTFINDER_LOOKUP_PRIMARY_CONN_ESTAB_ERROR_CEASE,
				"Account finder lookup: no connection to the primary server", "Check the primary server and the network");
		return addAlarm(anIniFile, NotificationId.ACCOUNTFINDER_LOOKUP_SECONDARY_CONN_ESTAB_ERROR,
				NotificationId.ACCOUNTFINDER_LOOKUP_SECONDARY_CONN_ESTAB_ERROR_CEASE,
				"Account finder lookup: no connection to the secondary server", "Check the secondary server and the network")
				|| isChanged;
	}
}
