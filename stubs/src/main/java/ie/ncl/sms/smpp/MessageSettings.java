/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

import ie.ncl.sms.smpp.tlv.TLVParameter;
import ie.ncl.sms.smpp.tlv.TLVType;
import java.util.ArrayList;
import java.util.List;

/** The optional parameters (TLVs) that go with a message. */
public class MessageSettings {
	private final List<TLVParameter> tlvs = new ArrayList<TLVParameter>();

	public void add(TLVParameter tlv) {
		tlvs.add(tlv);
	}

	/** Adds a parameter with a numeric value. */
	public void add(int tag, int value) {
		TLVParameter tlv = new TLVParameter();
		tlv.setType(new TLVType(tag));
		tlv.setValue(value);
		tlvs.add(tlv);
	}

	public int getTLVCount() {
		return tlvs.size();
	}

	public TLVParameter getTLV(int index) {
		return tlvs.get(index);
	}
}
