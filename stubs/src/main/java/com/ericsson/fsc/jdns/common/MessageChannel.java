/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.common;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Carries one DNS message each way. */
public interface MessageChannel {
	void send(ByteBuffer message) throws IOException;

	/** Fills the buffer with one received message; throws on time-out. */
	void receive(ByteBuffer message) throws IOException;

	void close() throws IOException;
}
