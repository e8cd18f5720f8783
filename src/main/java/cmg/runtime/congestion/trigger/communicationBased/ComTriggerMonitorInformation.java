package cmg.runtime.congestion.trigger.communicationBased;

import java.io.Serializable;

/**
 * A system whose notifications the communication trigger can watch: its activity class, its
 * name and its configuration.
 */
public class ComTriggerMonitorInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String activityClass;
	private String name;
	private String configurationName;

	public ComTriggerMonitorInformation(String activityClass) {
		this.activityClass = activityClass;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setConfigurationName(String configurationName) {
		this.configurationName = configurationName;
	}

	@Override
	public String toString() {
		return configurationName + "/" + name + " (" + activityClass + ")";
	}
}
