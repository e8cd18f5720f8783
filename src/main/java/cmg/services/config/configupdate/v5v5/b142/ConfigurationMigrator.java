package cmg.services.config.configupdate.v5v5.b142;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * The general step of the configuration update to revision CXC_172_8170_R2A, build 142. The
 * files of this program hold nothing that it changes: it keeps its place in the order of the
 * update, which stamps the file with the new version.
 */
public class ConfigurationMigrator extends AbstractJobMigration {

	public ConfigurationMigrator() {
		super("CXC_172_8170_R2A", 142);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		return false;
	}
}
