package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * The step of the revision that brought the licensed encryption of passwords. The passwords of
 * a configuration stand in its profiles as they were written, so the files of this program hold
 * nothing that the step changes.
 */
public class PasswordEncryptionMigrator extends AbstractJobMigration {

	public PasswordEncryptionMigrator() {
		super("CXC_172_8170_R3A", 502);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		return false;
	}
}
