package cmg.services.events;

import com.ericsson.cm.common.configurationmanagement.event.ConfigurationEvent;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

/**
 * There is an item in the config that has changed.
 */
public class ConfigurationChanged extends ConfigurationEvent {

	
	private static final long serialVersionUID = -2437290606843127054L;
	
	
	/**
	 * @param configuration The ConfigRevId of the configuration changed
	 */
	public ConfigurationChanged(ConfigRevId configuration) {
		// The event message is "Updated " followed by the ConfigRevId's string form.
		super(configuration, "Updated " + configuration);
    }

	@Override
	public String toString() {
	    // The changed configuration's ConfigRevId is shown after the tag.
	    return "<ConfigurationChanged> " + getConfigRevId();
    }	

}
