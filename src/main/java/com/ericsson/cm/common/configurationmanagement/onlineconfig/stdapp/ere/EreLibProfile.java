package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the rating engine library activity. The rating engine itself is the EREPool of the
 * server, set by EREPoolProfile; the settings of the rating engine here, the same as the pool's,
 * are moved to the pool's profile once (isMigrated).
 */
public class EreLibProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public EreLibProfile(BaseSystem esys) {
		super(esys);
	}

	public Property workingdirectory = new Property(this, "etc", true);

	public Property managerfile = new Property(this, "ere-manager.xml", true);

	public Property manageInterface = new Property(this, false);

	public Property webPort = new Property(this, 8095, "", 1, 65535);

	public Property userList = new Property(this, 0, 2, new String[] {
		"User", "Password"
	}, new int[] {
		100, 100
	}, new Validator[] {});

	/** Set once the rating engine settings of the profile have been moved to the EREPoolProfile */
	public Property isMigrated = new Property(this, false);
}
