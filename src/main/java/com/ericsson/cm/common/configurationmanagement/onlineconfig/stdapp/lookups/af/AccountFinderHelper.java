package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af;

/**
 * Names used by the account finder's profiles.
 */
public final class AccountFinderHelper {

	/** The values of an account finder answer that are written into the map event. */
	public enum ParameterName {
		MSISDN, ADDRESS, SDP_ID
	}

	private AccountFinderHelper() {
	}
}
