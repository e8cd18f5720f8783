/*
 * Node profile holding the disk watcher setting as a single DiskWatcherProperty, which is built
 * with this profile as its owner and an initial argument of 10.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.DiskWatcherProperty;

public class DiskWatcherProfile extends NodeProfile {
	public DiskWatcherProfile(BaseSystem esys) {
		super(esys);
	}

	private static final long serialVersionUID = 7038208679121767556L;
	
	public DiskWatcherProperty diskWatcherProperties = new DiskWatcherProperty(this, 10);
}
