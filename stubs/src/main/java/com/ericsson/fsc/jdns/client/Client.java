/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.client;

import com.ericsson.fsc.jdns.common.MessageChannel;

import java.io.IOException;

/** A DNS server to query: each open() gives a channel for one query. */
public interface Client {
	MessageChannel open() throws IOException;
}
