/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

import com.logica.smpp.util.ByteBuffer;
import com.logica.smpp.util.NotEnoughDataInByteBufferException;
import com.logica.smpp.util.TerminatingZeroNotFoundException;

/** An address of a PDU (type of number, numbering plan, digits); it is the PDU's own, so changes show in it. */
public class Address extends ByteData {
	private final org.smpp.pdu.Address address;

	Address(org.smpp.pdu.Address address) {
		this.address = address;
	}

	public byte getTon() {
		return address.getTon();
	}

	public byte getNpi() {
		return address.getNpi();
	}

	public String getAddress() {
		return address.getAddress();
	}

	/** The encoding: ton, npi and the address as a C string. */
	public ByteBuffer getData() {
		return new ByteBuffer(address.getData());
	}

	/** Reads ton, npi and address from the front of the buffer, removing them. */
	public void setData(ByteBuffer buffer)
			throws NotEnoughDataInByteBufferException, TerminatingZeroNotFoundException, WrongLengthOfStringException {
		run(() -> address.setData(buffer.buffer()));
	}
}
