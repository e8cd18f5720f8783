/*
 * Stand-in for the outside helpers of the account finder (cmg.stdapp.lookups.af) that name a
 * subscriber in DNS and read the answer, written from their callers.
 */
package com.ericsson.charging.auv.accountadminext.communicationid.util;

import com.ericsson.fsc.jdns.common.RecordType;

/** Fills a DnsResponse with what the decoder reads. */
public class DnsResponseHandler {
	private final DnsResponse response;

	public DnsResponseHandler(DnsResponse response) {
		this.response = response;
	}

	public void messageId(int id) {
		response.setMessageId(id);
	}

	public void record(RecordType section, int type, String data) {
		response.add(section, new ResourceRecord(type, data));
	}
}
