/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu.tlv;

/** An optional parameter whose value is one short. */
public class TLVShort extends TLV {

	public TLVShort(short tag, short value) {
		super(new org.smpp.pdu.tlv.TLVShort(tag, value));
	}
}
