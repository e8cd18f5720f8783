/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu.tlv;

/** An optional parameter's value has a length that its tag does not allow. */
public class WrongLengthException extends TLVException {
	private static final long serialVersionUID = 1L;

	public WrongLengthException(String message) {
		super(message);
	}
}
