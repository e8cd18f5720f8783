/*
 * Node profile with a sampling interval, given 1000 ms with the limits 10 and 240000, and a window
 * size with no unit, given 60 with the limits 1 and 1000.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

public class ServerTriggerProfile extends NodeProfile {
	public ServerTriggerProfile(BaseSystem esys) {
		super(esys);
	}

	private static final long serialVersionUID = 2003930457810875093L;
	
	public Property samplingInterval = new Property(this, 1000, "ms", 10, 240000);
	public Property windowSize = new Property(this, 60, "", 1, 1000);
}
