package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client;

/** The transport of the DNS queries to the account finder. */
public enum Transport {
	UDP, TCP
}
