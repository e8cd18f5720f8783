/*
 * Stand-in for the outside helpers of the account finder (cmg.stdapp.lookups.af) that name a
 * subscriber in DNS and read the answer, written from their callers.
 */
package com.ericsson.charging.auv.accountadminext.communicationid.util;

/** One record of a response: its type and its data as text (a name or an address). */
public class ResourceRecord {
	private final int type;
	private final String data;

	ResourceRecord(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
