/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp;

import com.logica.smpp.pdu.PDU;
import com.logica.smpp.pdu.ValueNotSetException;
import java.io.IOException;

/** Sends PDUs over a connection. */
public class Transmitter extends SmppObject {
	final org.smpp.Transmitter transmitter;

	public Transmitter(Connection connection) {
		transmitter = new org.smpp.Transmitter(connection.connection);
	}

	public void send(PDU pdu) throws ValueNotSetException, IOException {
		org.smpp.pdu.PDU p = pdu.pdu();
		run(() -> transmitter.send(p));
	}
}
