/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu.tlv;

/** An optional parameter whose value is one byte. */
public class TLVByte extends TLV {

	public TLVByte(short tag, byte value) {
		super(new org.smpp.pdu.tlv.TLVByte(tag, value));
	}
}
