/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu.tlv;

import com.logica.smpp.pdu.ByteData;

/** An optional parameter: tag, length and value. */
public abstract class TLV extends ByteData {
	final org.smpp.pdu.tlv.TLV tlv;

	TLV(org.smpp.pdu.tlv.TLV tlv) {
		this.tlv = tlv;
	}

	public short getTag() {
		return tlv.getTag();
	}
}
