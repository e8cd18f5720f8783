/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp;

/** Base of the library's checked exceptions. */
public class SmppException extends Exception {
	private static final long serialVersionUID = 1L;

	public SmppException() {
	}

	public SmppException(String message) {
		super(message);
	}
}
