package cmg.services.config.configupdate.v7v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.IniFile;

/**
 * Adds to the alarm settings the alarm of the web services back end, raised while its
 * connection fails.
 */
public class WSBEAlarmIniMigrator extends AbstractJobMigration {

	public WSBEAlarmIniMigrator() {
		super("CXC_172_8170_R4C", 3004);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		return addAlarm(anIniFile, NotificationId.WSBE_CONN_ERROR, NotificationId.WSBE_CONN_CEASE,
				"Web services back end: connection failure", "Check the web service and the network");
	}
}
