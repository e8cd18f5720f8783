/*
 * Checks that a ConfigurationGroup built from one configuration gathers every configuration linked
 * to it through connector peer names. It also checks that the group takes its members out of the
 * map it is given.
 */
package cmg.services.config.relationship;

import static org.junit.Assert.assertEquals;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector.ConnectorProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Configurations joined by their connectors form one group.
 */
public class ConfigurationGroupTest {

	/** A configuration whose connector names the peer configuration */
	private static Configuration config(int anId, String aPeer) throws Exception {
		// Configuration n is named "job" + n, with n as its id and 1 as its revision.
		Configuration theConfig = new Configuration(new ConfigRevId("job" + anId, anId, 1), null, 0);
		BaseSystem theSystem = new BaseSystem("Connector");
		ConnectorProfile theProfile = new ConnectorProfile(theSystem);
		// An empty peer name means the connector links to no other configuration.
		theProfile.configName.setValueAsString(aPeer);
		theSystem.setProfiles(new Profile[] { theProfile });
		theConfig.addSystem(theSystem);
		return theConfig;
	}

	@Test
	public void aGroupHoldsTheConfigurationsThatItsConnectorsJoin() throws Exception {
		Map<ConfigId, Configuration> theConfigs = new HashMap<ConfigId, Configuration>();
		// job1 and job3 both name job2; job2 and job4 name no one.
		for (Configuration theConfig : new Configuration[] { config(1, "job2"), config(2, ""), config(3, "job2"),
				config(4, "") }) {
			theConfigs.put(theConfig.getConfigId(), theConfig);
		}

		// The group starts at job1 and reaches job2 through job1's link. It reaches job3 only
		// through job3's own link to job2, so links are followed in both directions.
		ConfigurationGroup theGroup = new ConfigurationGroup(theConfigs.get(new ConfigId(1, "job1", 0)), theConfigs);

		assertEquals("[job1/1, job2/2, job3/3]", new TreeSet<ConfigId>(theGroup.keySet()).toString());
		// The members are removed from the map, leaving only the unlinked job4.
		assertEquals("[job4/4]", theConfigs.keySet().toString());
	}
}
