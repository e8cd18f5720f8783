package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * The main profile of a synchronous activity that may be blocked: a passive one runs as
 * PassiveActivity, which refuses its traffic.
 */
public class PassiveAbleActivityProfile extends ActivityProfile implements Profile.PassiveAble {

	private static final long serialVersionUID = 1L;

	public PassiveAbleActivityProfile(BaseSystem esys) {
		super(esys);
	}
}
