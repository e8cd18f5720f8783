/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.util;

import com.logica.smpp.SmppException;

/** The buffer holds fewer bytes than were asked for. */
public class NotEnoughDataInByteBufferException extends SmppException {
	private static final long serialVersionUID = 1L;

	public NotEnoughDataInByteBufferException(String message) {
		super(message);
	}
}
