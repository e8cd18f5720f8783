/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** A string is longer than its field allows. */
public class WrongLengthOfStringException extends PDUException {
	private static final long serialVersionUID = 1L;

	public WrongLengthOfStringException(String message) {
		super(message);
	}
}
