/*
 * Profile carrying a single host setting: a string Property that starts empty and is built with
 * the same trailing true flag as LoggingProfile's filter strings.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

public class HostedProfile extends Profile {
	public HostedProfile(BaseSystem esys) {
		super(esys);
	}

	private static final long serialVersionUID = 5409878649939637708L;
	
	public Property host = new Property(this, "", true);
}
