package cmg.services.config.configupdate.v3v4;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * The general step of the configuration update to revision CXC_172_8170_R1A, build 0. The
 * files of this program hold nothing that it changes: it keeps its place in the order of the
 * update, which stamps the file with the new version.
 */
public class ConfigurationMigrator extends AbstractJobMigration {

	public ConfigurationMigrator() {
		super("CXC_172_8170_R1A", 0);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		return false;
	}
}
