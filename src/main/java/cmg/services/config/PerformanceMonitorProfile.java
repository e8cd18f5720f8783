/*
 * Profile with no settings of its own that only carries a modified flag, which is false until
 * setModified changes it and is read back through isModified.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

public class PerformanceMonitorProfile extends Profile {
	public PerformanceMonitorProfile(BaseSystem esys) {
		super(esys);
	}
	
	
	protected boolean myModifiedFlag = false;

	public void setModified(boolean aMigrationFlag) {
		this.myModifiedFlag = aMigrationFlag;
	}

	public boolean isModified() {
		return myModifiedFlag;
	}
}
