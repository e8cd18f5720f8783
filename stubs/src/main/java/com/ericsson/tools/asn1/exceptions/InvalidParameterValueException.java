/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.asn1.exceptions;

/** A parameter's value does not fit the type or the constraints of its field. */
public class InvalidParameterValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidParameterValueException(String message) {
		super(message);
	}
}
