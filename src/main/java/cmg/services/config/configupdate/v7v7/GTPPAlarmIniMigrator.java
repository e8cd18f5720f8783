package cmg.services.config.configupdate.v7v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.IniFile;

/**
 * Adds to the alarm settings the alarm of the GTP' back end, raised while its connection
 * fails.
 */
public class GTPPAlarmIniMigrator extends AbstractJobMigration {

	public GTPPAlarmIniMigrator() {
		super("CXC_172_8170_R4C", 3003);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		return addAlarm(anIniFile, NotificationId.GTPP_BE_CONN_ERROR, NotificationId.GTPP_BE_CONN_CEASE,
				"GTP' back end: connection failure", "Check the charging gateway and the network");
	}
}
