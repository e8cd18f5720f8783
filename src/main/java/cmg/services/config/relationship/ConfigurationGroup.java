/*
 * Holds the configurations that are linked, directly or through other configurations, by connector
 * profiles to one starting configuration. The constructor computes the group once with
 * Genealogy.extractGroup, and the accessors expose it through read-only views.
 */
package cmg.services.config.relationship;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ConfigurationGroup {
	private final Map<ConfigId, Configuration> group;

	/**
	 * Building a group removes its members from allConfigs, so successive groups built from the
	 * same map never share a configuration.
	 */
	public ConfigurationGroup(final Configuration config, final Map<ConfigId, Configuration> allConfigs) {
		this.group = Genealogy.extractGroup(config, allConfigs);
	}
	
	public int size() {
		return group.size();
	}

	public Set<ConfigId> keySet() {
		return Collections.unmodifiableSet(group.keySet());
	}

	public Collection<Configuration> values() {
		return Collections.unmodifiableCollection(group.values());
	}
	
	@Override
	public String toString() {
		return Arrays.toString(group.keySet().toArray());
	}
}
