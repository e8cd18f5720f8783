package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * The main profile of an activity: how it is restarted and how its work is ranked against the
 * other activities of its job (ActivityProfileRB names the settings).
 */
public class ActivityProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public ActivityProfile(BaseSystem esys) {
		super(esys);
	}

	public Property restartOnFailure = new Property(this, false);

	public Property priority = new Property(this, 5, "", 1, 10);
}
