/*
 * Finds the closure of configurations joined by connector links. A configuration links to every
 * entry whose name and collection name match the configName and configCollectionName of any of its
 * ConnectorProfiles. extractGroup seeds the group with the given configuration and its peers. It
 * then grows the group until a full scan adds nothing, and finally deletes the members from the
 * caller's map. For example, suppose A names B and C names B. Starting from A, the seed is {A,B}.
 * C's list [C,B] touches B, so C joins, and the result is {A,B,C}.
 */
package cmg.services.config.relationship;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector.ConnectorProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Genealogy {
	private Genealogy() {
	};

	public static Map<ConfigId, Configuration> extractGroup(final Configuration config,
			final Map<ConfigId, Configuration> allConfigs) {
		Map<ConfigId, Configuration> group = createGroup(config, allConfigs);

		fillGroupWithRelatives(allConfigs, group);

		removeGroupFromConfigMap(allConfigs, group);

		return group;
	}

	private static Map<ConfigId, Configuration> createGroup(final Configuration config,
			final Map<ConfigId, Configuration> allConfigs) {
		Map<ConfigId, Configuration> group = new ConcurrentHashMap<ConfigId, Configuration>();

		// getRelatedConfigs yields either nothing or the config's own id and those of the configs
		// that its connectors name. The group therefore starts as config and those, or empty if
		// config has no connector or is absent from allConfigs. An empty start never grows.
		for (ConfigId cfgName : getRelatedConfigs(config, allConfigs)) {
			Configuration cfg = allConfigs.get(cfgName);
			// The null check is needed because ConcurrentHashMap rejects null values, and a listed
			// id can be missing from the map.
			if(null!=cfg)
			{
			group.put(cfgName, cfg);
			}
		}
		return group;
	}

	private static void fillGroupWithRelatives(final Map<ConfigId, Configuration> allConfigs,
			Map<ConfigId, Configuration> group) {
		// The copy is consumed by extractRelations, so each configuration is expanded at most once
		// and connector cycles end. configsToCheck shrinks as configurations are absorbed, so each
		// one triggers at most one merge.
		final Map<ConfigId, Configuration> allConfigsCopy = new HashMap<ConfigId, Configuration>(allConfigs);
		final Map<ConfigId, Configuration> configsToCheck = new HashMap<ConfigId, Configuration>(allConfigs);

		boolean newRelatedConfig = true;

		// The loop always ends: every pass that sets the flag removes at least one entry from the
		// finite configsToCheck. Configurations without a connector return an empty list, so they
		// never match and stay there harmlessly.
		while (newRelatedConfig) {
			newRelatedConfig = false;

			for (Iterator<Configuration> it = configsToCheck.values().iterator(); it.hasNext();) {
				Configuration configuration = it.next();
				List<ConfigId> relatedConfigs = getRelatedConfigs(configuration, allConfigs);

				if (isInGroup(relatedConfigs, group)) {
					// This may add fewer ids than relatedConfigs lists, because entries already
					// consumed from the copy are skipped. Those entries are already in the group.
					group.putAll(extractRelations(relatedConfigs, allConfigsCopy));
					newRelatedConfig = true;
					it.remove();
				}
			}
		}
	}

	private static void removeGroupFromConfigMap(final Map<ConfigId, Configuration> allConfigs,
			final Map<ConfigId, Configuration> group) {
		for (ConfigId key : group.keySet()) {
			allConfigs.remove(key);
		}
	}

	private static boolean isInGroup(final Collection<ConfigId> configs, final Map<ConfigId, Configuration> group) {
		for (ConfigId configName : configs) {
			if (group.containsKey(configName)) {
				return true;
			}
		}
		return false;
	}

	private static Map<ConfigId, Configuration> extractRelations(List<ConfigId> configs,
			Map<ConfigId, Configuration> allConfigs) {
		Map<ConfigId, Configuration> relativesMap = new ConcurrentHashMap<ConfigId, Configuration>();

		for (ConfigId configName : configs) {
			Configuration config = allConfigs.get(configName);
			if(null!=config)
			{
			List<ConfigId> relatives = getRelatedConfigs(config, allConfigs);
			// The own id sits at index 0. Removing it keeps the recursion on peers only, and
			// removing the configuration from the map before recursing stops a loop back to it.
			relatives.remove(configName);
			allConfigs.remove(configName);
			relativesMap.putAll(extractRelations(relatives, allConfigs));
			relativesMap.put(configName, config);
			}
		}
		return relativesMap;
	}

	private static List<ConfigId> getRelatedConfigs(Configuration configuration,
			final Map<ConfigId, Configuration> allConfigs) {
		List<ConfigId> relatives = new ArrayList<ConfigId>();
		boolean hasConnector = false;
		if (configuration != null) {
			Profile prof = null;
			for (final BaseSystem system : configuration.getSystems().values()) {
				prof = system.getProfile(ConnectorProfile.class);
				if (null == prof) {
					continue;
				}
				ConnectorProfile connectorProfile = (ConnectorProfile) prof;

				// The connector's peer is the config of that name and collection.
				for (Map.Entry<ConfigId, Configuration> entry : allConfigs.entrySet()) {
					if (connectorProfile.configName.getValueAsString().equals(entry.getValue().getName())
							&& connectorProfile.configCollectionName.getValueAsString().equals(entry.getValue().getCollectionName())) {
						relatives.add(entry.getKey());
					}
				}
				hasConnector=true;
				
			}
		}
		// The own id is placed first only when at least one ConnectorProfile exists. A null
		// configuration, or one with no connector, yields an empty list.
		if (hasConnector) {
			relatives.add(0, configuration.getConfigId());
		}
		return relatives;
	}

}
