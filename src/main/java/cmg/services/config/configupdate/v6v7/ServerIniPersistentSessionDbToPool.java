package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * The step of the revision in which the database of the persistent sessions moved from the
 * server's settings into its database pool. The node moves the database settings of each
 * persistent container into the pool itself when it starts the configuration, so the files of
 * this program hold nothing that the step changes.
 */
public class ServerIniPersistentSessionDbToPool extends AbstractJobMigration {

	public ServerIniPersistentSessionDbToPool() {
		super("CXC_172_8170_R4A", 500);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		return false;
	}
}
