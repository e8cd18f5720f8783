/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

import com.logica.smpp.SmppException;

/** A PDU or one of its values is not valid. */
public class PDUException extends SmppException {
	private static final long serialVersionUID = 1L;

	public PDUException() {
	}

	public PDUException(String message) {
		super(message);
	}
}
