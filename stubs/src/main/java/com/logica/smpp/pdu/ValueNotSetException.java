/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** An optional parameter that is read was not set. */
public class ValueNotSetException extends PDUException {
	private static final long serialVersionUID = 1L;

	public ValueNotSetException() {
	}
}
