package cmg.services.counter;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

/**
 * Id of a counter that belongs to a configuration; its owner is the configuration's
 * identification name.
 */
public class ConfigCounterId extends CounterId {

	private static final long serialVersionUID = 1L;

	private final ConfigId configId;

	public ConfigCounterId(ConfigId configId, String counterName) {
		super(configId.getConfigurationIdentificationName(), counterName);
		this.configId = configId;
	}

	public ConfigId getConfigId() {
		return configId;
	}
}
