package cmg.services.config.configupdate.v7v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.IniFile;

/**
 * Adds to the alarm settings the alarms of the alarm manager itself, raised while its
 * settings, its log or its RMI connection fail and while an alarm profile is wrong.
 */
public class AlarmIniMigrator extends AbstractJobMigration {

	public AlarmIniMigrator() {
		super("CXC_172_8170_R4C", 3002);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = addAlarm(anIniFile, NotificationId.INTCOM_ALARMMGR_CONFIG,
				NotificationId.INTCOM_ALARMMGR_CONFIG_CEASE,
				"Alarm manager: the alarm settings cannot be read or saved", "Check the alarm settings file");
		isChanged = addAlarm(anIniFile, NotificationId.INTCOM_ALARMMGR_LOG, NotificationId.INTCOM_ALARMMGR_LOG_CEASE,
				"Alarm manager: the alarm log cannot be written", "Check the disk of the alarm log") || isChanged;
		isChanged = addAlarm(anIniFile, NotificationId.INTCOM_ALARMMGR_RMI, NotificationId.INTCOM_ALARMMGR_RMI_CEASE,
				"Alarm manager: the RMI connection failed", "Check the alarm server") || isChanged;
		return addAlarm(anIniFile, NotificationId.INTCOM_ALARM_PROFILE, NotificationId.INTCOM_ALARM_PROFILE_CEASE,
				"Alarm manager: the alarm profile is wrong", "Check the alarm profile") || isChanged;
	}
}
