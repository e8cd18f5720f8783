/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.asn1.exceptions;

/** A mandatory field of the type has no value among the parameters. */
public class ParameterNotSetException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParameterNotSetException(String message) {
		super(message);
	}
}
