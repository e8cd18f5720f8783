package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Removes the string tag switch from the charging system RPC profile: the XML-RPC client now
 * always marks its string values with the string tag.
 */
public class XmlRpcStringTagMigrator extends AbstractJobMigration {

	public XmlRpcStringTagMigrator() {
		super("CXC_172_8170_R3A", 510);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "ChargingSystemRPCProfile")) {
			isChanged = deleteProperty("stringTag", anIniFile, theSubject) || isChanged;
		}
		return isChanged;
	}
}
