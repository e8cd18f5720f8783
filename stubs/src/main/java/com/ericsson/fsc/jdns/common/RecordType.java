/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.common;

import org.xbill.DNS.Section;

/** The four sections of a DNS message. */
public enum RecordType {
	Question(Section.QUESTION), Answer(Section.ANSWER), Authority(Section.AUTHORITY), Additional(Section.ADDITIONAL);

	final int section;

	RecordType(int section) {
		this.section = section;
	}
}
