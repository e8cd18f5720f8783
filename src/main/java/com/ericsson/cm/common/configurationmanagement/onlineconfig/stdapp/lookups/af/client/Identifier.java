package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client;

/**
 * The kinds of subscription id that the account finder is queried by; the names are those of the
 * DNS client's identifiers.
 */
public enum Identifier {
	Msisdn, Imsi
}
