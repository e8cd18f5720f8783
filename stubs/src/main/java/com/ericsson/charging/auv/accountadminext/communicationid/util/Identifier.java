/*
 * Stand-in for the outside helpers of the account finder (cmg.stdapp.lookups.af) that name a
 * subscriber in DNS and read the answer, written from their callers.
 */
package com.ericsson.charging.auv.accountadminext.communicationid.util;

/** The kinds of subscriber identity that are looked up, each with its label in the DNS name. */
public enum Identifier {
	Msisdn("msisdn"), Imsi("imsi");

	final String label;

	Identifier(String label) {
		this.label = label;
	}
}
