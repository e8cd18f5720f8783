/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp;

import com.logica.smpp.pdu.PDU;
import java.io.IOException;

/**
 * Reads PDUs from a connection on its own thread; receive takes them in order. Malformed PDUs are
 * answered with generic_nack through the transmitter.
 */
public class Receiver extends SmppObject {
	private final org.smpp.Receiver receiver;

	public Receiver(Transmitter transmitter, Connection connection) {
		receiver = new org.smpp.Receiver(transmitter.transmitter, connection.connection);
	}

	public void start() {
		receiver.start();
	}

	public void stop() {
		receiver.stop();
	}

	/**
	 * The next PDU, waiting at most timeout milliseconds.
	 *
	 * @throws TimeoutException if no PDU came within a positive timeout
	 */
	public PDU receive(long timeout) throws SmppException, IOException {
		org.smpp.pdu.PDU pdu = call(() -> receiver.receive(timeout));
		if (pdu == null && timeout > 0) {
			throw new TimeoutException("No PDU received within " + timeout + " ms");
		}
		return PDU.wrap(pdu);
	}
}
