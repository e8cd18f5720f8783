/*
 * Stand-in for the outside DNS client library used by the account finder (cmg.stdapp.lookups.af),
 * written from its callers; the DNS wire format is handed on to dnsjava.
 */
package com.ericsson.fsc.jdns.common;

public class MessageDecodingException extends Exception {
	public MessageDecodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
