/*
 * Common abstract parent for node profiles such as LoggingProfile; it only hands the BaseSystem on
 * to Profile.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

public abstract class NodeProfile extends Profile {
	public NodeProfile(BaseSystem esys) {
		super(esys);
	}
}
