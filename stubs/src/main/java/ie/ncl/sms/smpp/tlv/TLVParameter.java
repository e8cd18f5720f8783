/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp.tlv;

/** An SMPP optional parameter: a tag and a value, bytes or a number. */
public class TLVParameter {
	private TLVType type;
	private Object value;

	public TLVType getType() {
		return type;
	}

	public void setType(TLVType type) {
		this.type = type;
	}

	/** An AdditionalBytes or an Integer. */
	public Object getValue() {
		return value;
	}

	public void setValue(AdditionalBytes value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
