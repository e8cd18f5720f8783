/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu.tlv;

import com.logica.smpp.pdu.PDUException;

/** An optional parameter (TLV) is not valid. */
public class TLVException extends PDUException {
	private static final long serialVersionUID = 1L;

	public TLVException(String message) {
		super(message);
	}
}
