/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp;

/** An SMPP connection over TCP/IP. */
public class TCPIPConnection extends Connection {

	/** A connection that listens on the port (open, then accept). */
	public TCPIPConnection(int port) {
		super(new org.smpp.TCPIPConnection(port));
	}

	TCPIPConnection(org.smpp.Connection accepted) {
		super(accepted);
	}
}
