package com.ericsson.cm.common.configurationmanagement.onlineconfig;

/**
 * The main profile of an asynchronous activity that may be blocked: a passive one runs as
 * PassiveAsynchronousActivity, which refuses its traffic.
 */
public class PassiveAbleAsynchronousActivityProfile extends ActivityProfile implements Profile.PassiveAble {

	private static final long serialVersionUID = 1L;

	public PassiveAbleAsynchronousActivityProfile(BaseSystem esys) {
		super(esys);
	}
}
