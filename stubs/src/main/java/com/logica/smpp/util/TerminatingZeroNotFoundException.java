/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.util;

import com.logica.smpp.SmppException;

/** A C string in the buffer has no terminating zero. */
public class TerminatingZeroNotFoundException extends SmppException {
	private static final long serialVersionUID = 1L;

	public TerminatingZeroNotFoundException(String message) {
		super(message);
	}
}
