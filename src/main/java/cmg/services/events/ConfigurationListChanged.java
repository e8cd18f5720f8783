/*
 * Event body that reports a change to a configuration list. It carries a ConfigId and a boolean
 * flag, both fixed at construction and only read afterwards.
 */
package cmg.services.events;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public class ConfigurationListChanged extends EventBody {


	private static final long serialVersionUID = 527567220545056558L;
	private final boolean isNew;
	private final ConfigId changedConfig;

	public boolean isNew() {
		return isNew;
	}
	
	public ConfigId getChangedItem() {
		return changedConfig;
	}
	
	/**
	 * The id comes before the flag here, the reverse of ListChanged's constructor.
	 */
	public ConfigurationListChanged(ConfigId configId, boolean isNew) {
		this.isNew = isNew;
		changedConfig = configId;
    }


}
