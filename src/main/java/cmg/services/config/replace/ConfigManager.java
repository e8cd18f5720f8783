/*
 * Declares operations to save, assign, unassign, start and stop configurations and to query their
 * state, server name and revisions. As written, every method either has an empty body or returns
 * null, so callers see no effect and get null results.
 */
package cmg.services.config.replace;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.AllRevs;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.revision.NoSuchConfigurationException;

public class ConfigManager {

	public Configuration saveConfigAs(ConfigId configId, Configuration source) {
		return null;
	}

	public void stopConfig(ConfigId configId, String myServerID) {

	}

	public void unAssignConfig(ConfigId configId, String myServerID) {

	}

	public void assignConfig(ConfigRevId revId, String myServerID) {

	}

	public void startConfig(ConfigId configId, String myServerID) {

	}

	/**
	 * This overload also takes an assigning value and a server id. The other setConfigState takes
	 * only a revision id and one long.
	 */
	public void setConfigState(ConfigRevId replaceConfigRevId, long assigning,
			long state, String serverID) {
		
	}

	public Configuration getConfiguration(ConfigRevId replaceConfigRevId) {
		return null;
	}

	public void setConfigState(ConfigRevId replaceConfigRevId, long stopped) {
		
	}

	public String getServerName(ConfigId configId) {
		return null;
	}

	public AllRevs getAllRevs(ConfigId id) throws NoSuchConfigurationException {
		return null;
	}

}
