package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.resourcemanagement.Resource;
import com.ericsson.cm.common.resourcemanagement.ResourceType;

/**
 * A connection pool of the node's settings, which the configurations of the node share. Its
 * resource type is named by its class short name; whether it is connected is set when the
 * manager asks for the node's resources.
 */
public abstract class PoolProfile extends Profile implements Resource {

	private static final long serialVersionUID = 1L;

	private boolean myConnected;

	private boolean myModified;

	public PoolProfile(BaseSystem esys) {
		super(esys);
	}

	/**
	 * @return the type of the class short name, ALL_LOCAL for a pool of no known type
	 */
	public ResourceType getResourceType() {
		for (ResourceType theType : ResourceType.values()) {
			if (theType.name().equals(getClassShortName())) {
				return theType;
			}
		}
		return ResourceType.ALL_LOCAL;
	}

	/**
	 * @return whether the activity profile holds settings of this pool that the pool has not
	 *         taken yet; a pool that takes no settings from activities answers false
	 */
	public boolean needsMigrate(ActivityProfile anActivityProfile) {
		return false;
	}

	public boolean needsMigrate(ActivityProfile anActivityProfile, String aSystemName) {
		return needsMigrate(anActivityProfile);
	}

	/**
	 * Takes the pool settings of the activity profile.
	 */
	public void migrateActivity(ActivityProfile anActivityProfile) {
		myModified = true;
	}

	/**
	 * Gives the activity profile the settings of this pool; a pool that takes no settings from
	 * activities gives none.
	 */
	public void updateActivityProfile(ActivityProfile anActivityProfile) {
	}

	/**
	 * @return whether the pool has taken the settings of an activity
	 */
	public boolean isModified() {
		return myModified;
	}

	public boolean isConnected() {
		return myConnected;
	}

	public void setConnected(boolean aConnected) {
		myConnected = aConnected;
	}
}
