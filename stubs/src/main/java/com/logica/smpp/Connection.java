/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp;

import java.io.IOException;

/** A connection that SMPP PDUs are sent and received over. */
public abstract class Connection extends SmppObject {
	final org.smpp.Connection connection;

	Connection(org.smpp.Connection connection) {
		this.connection = connection;
	}

	public void open() throws IOException {
		connection.open();
	}

	public void close() throws IOException {
		connection.close();
	}

	/** Waits at most this many milliseconds in accept and in each read. */
	public void setReceiveTimeout(long timeout) {
		connection.setReceiveTimeout(timeout);
	}

	/** The next connection made to a listening connection, or null if none came within the receive timeout. */
	public Connection accept() throws IOException {
		org.smpp.Connection accepted = connection.accept();
		return accepted == null ? null : new TCPIPConnection(accepted);
	}
}
