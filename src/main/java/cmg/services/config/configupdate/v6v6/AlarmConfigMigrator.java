package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;
import java.util.Arrays;
import java.util.List;

/**
 * Removes from the alarm settings the records of the notifications that are no longer sent,
 * the same ones that AlarmConfiguration leaves out when it converts settings of the older
 * one-record-a-line form. An alarm id whose records are all removed is removed too.
 */
public class AlarmConfigMigrator extends AbstractJobMigration {

	public AlarmConfigMigrator() {
		super("CXC_172_8170_R3A", 505);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theAlarmId : anIniFile.getVariables(ALARM_SUBJECT)) {
			StringBuilder theKept = new StringBuilder();
			boolean isRemoved = false;
			for (String theRecord : anIniFile.getValue(ALARM_SUBJECT, theAlarmId).split("~")) {
				int theComma = theRecord.indexOf(',');
				if (theComma > 0 && REMOVED.contains(theRecord.substring(0, theComma).trim())) {
					isRemoved = true;
				} else if (theRecord.length() > 0) {
					theKept.append(theKept.length() == 0 ? "" : "~").append(theRecord);
				}
			}
			if (isRemoved) {
				isChanged = true;
				if (theKept.length() == 0) {
					deleteProperty(theAlarmId, anIniFile, ALARM_SUBJECT);
				} else {
					changeProperty(theAlarmId, theKept.toString(), anIniFile, ALARM_SUBJECT);
				}
			}
		}
		return isChanged;
	}

	/** The notifications that are no longer sent. */
	private static final List<String> REMOVED = Arrays.asList("13050", "13051", "13100", "13101", "13110", "13111",
			"13120", "13121", "14002", "14003", "22010", "22011", "23010", "23011", "25014", "10000", "10001", "10010",
			"10012", "10014", "10020", "10021");
}
