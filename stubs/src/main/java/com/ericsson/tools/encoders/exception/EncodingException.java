/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.encoders.exception;

/** A type cannot be encoded. */
public class EncodingException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncodingException(String message) {
		super(message);
	}
}
