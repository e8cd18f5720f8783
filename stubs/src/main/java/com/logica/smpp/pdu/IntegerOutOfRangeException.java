/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** A number is outside its field's range. */
public class IntegerOutOfRangeException extends PDUException {
	private static final long serialVersionUID = 1L;

	public IntegerOutOfRangeException(String message) {
		super(message);
	}
}
