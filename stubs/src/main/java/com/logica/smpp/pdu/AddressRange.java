/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** The address range of a bind: type of number, numbering plan and range. */
public class AddressRange extends ByteData {
	private final org.smpp.pdu.AddressRange range;

	AddressRange(org.smpp.pdu.AddressRange range) {
		this.range = range;
	}

	public AddressRange(String addressRange) throws WrongLengthOfStringException {
		this(call(() -> new org.smpp.pdu.AddressRange(addressRange)));
	}

	public AddressRange(byte ton, byte npi, String addressRange) throws WrongLengthOfStringException {
		this(call(() -> new org.smpp.pdu.AddressRange(ton, npi, addressRange)));
	}

	public byte getTon() {
		return range.getTon();
	}

	public byte getNpi() {
		return range.getNpi();
	}

	public String getAddressRange() {
		return range.getAddressRange();
	}
}
