package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;
import com.ericsson.cm.common.resourcemanagement.ResourceType;

/**
 * The rating engine that the rating engine library activities of a server share: the working
 * folder (relative to the folder the server runs in) and the manager file in it, and whether
 * its management web interface runs, on which port, for which users (name and password, one a
 * row).
 */
public class EREPoolProfile extends PoolProfile {

	private static final long serialVersionUID = 1L;

	public EREPoolProfile(BaseSystem esys) {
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

	@Override
	public ResourceType getResourceType() {
		return ResourceType.EREProfile;
	}

	/**
	 * @return the settings of this pool, each beside the same setting of the activity profile
	 */
	private Property[][] pairs(EreLibProfile aProfile) {
		return new Property[][] {
			{workingdirectory, aProfile.workingdirectory}, {managerfile, aProfile.managerfile},
			{manageInterface, aProfile.manageInterface}, {webPort, aProfile.webPort}, {userList, aProfile.userList}
		};
	}

	/**
	 * @return whether the activity is a rating engine library whose settings have not been moved
	 *         yet and differ from the pool's
	 */
	@Override
	public boolean needsMigrate(ActivityProfile anActivityProfile) {
		if (!(anActivityProfile instanceof EreLibProfile) || ((EreLibProfile) anActivityProfile).isMigrated.getBooleanValue()) {
			return false;
		}
		for (Property[] thePair : pairs((EreLibProfile) anActivityProfile)) {
			if (!thePair[0].getValueAsString().equals(thePair[1].getValueAsString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the settings of the rating engine library activity.
	 */
	@Override
	public void migrateActivity(ActivityProfile anActivityProfile) {
		for (Property[] thePair : pairs((EreLibProfile) anActivityProfile)) {
			try {
				thePair[0].setValueAsString(thePair[1].getValueAsString());
			} catch (SetPropertyValueException e) {
				// both properties have the same rules
				throw new IllegalStateException(e);
			}
		}
		super.migrateActivity(anActivityProfile);
	}
}
