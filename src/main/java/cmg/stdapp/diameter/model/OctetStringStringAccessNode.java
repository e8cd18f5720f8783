/*
 * Lets an octet-string node be read and written as Java strings. setMapValueAsString turns the
 * string into bytes through a scratch Avp and hands them to setMapValue, and getMapValueAsString
 * decodes stored bytes through the same Avp. Decoding failures and strings containing a NUL
 * character come back as null rather than as an error. The scratch Avp is per-instance state, and
 * clone gives each copy its own.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.util.List;
import java.util.logging.Logger;

/**
 * Concrete model node implementation supporting UTF-8 String access.
 */
class OctetStringStringAccessNode extends OctetStringNode implements MapEntryStringInterface {

	/**
	 * Used only as a converter: each helper overwrites its data before reading it back, so no
	 * value is kept between calls.
	 */
	private Avp m_avp = new Avp();

	/**
	 * Contructs a <code>OctetStringStringAccessNode</code>.
	 * 
	 * @param name
	 * @param avpCode
	 * @param mFlag
	 * @param aLogger
	 */
	public OctetStringStringAccessNode(String name, int avpCode, boolean mFlag, Logger aLogger) {
		super(name, avpCode, mFlag, aLogger);
	}

	/**
	 * Contructs a <code>OctetStringStringAccessNode</code>.
	 * 
	 * @param name
	 * @param avpCode
	 * @param vendorId
	 * @param mFlag
	 * @param aLogger
	 */
	public OctetStringStringAccessNode(String name, int avpCode, int vendorId,
			boolean mFlag, Logger aLogger) {
		super(name, avpCode, vendorId, mFlag, aLogger);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		OctetStringStringAccessNode clone = (OctetStringStringAccessNode) super.clone();
		// Gives the copy its own converter so the original and the clone don't share one scratch
		// Avp.
		clone.m_avp = new Avp();
		return clone;
	}

	private byte[] stringToUTF8(String s) {
		if (s == null) {
			// A null string passes through as null bytes.
			return null;
		} else {
			m_avp.setData(s);
			return m_avp.getData();
		}
	}

	private String UTF8ToString(byte[] b) {
		if (b == null) {
			return null;
		} else {
			try {
				m_avp.setData(b);
				String s = m_avp.getAsUTF8String();
				// indexOf(0) looks for char code 0, so decoded text such as "a\0b" is treated as
				// no value and null is returned.
				if (s.indexOf(0)==-1) {
					return s;
				} else {
					return null;
				}
			} catch (AvpDataException ade) {
				// Undecodable bytes also yield null instead of propagating the exception.
				return null;
			}
		}
	}

	@Override
    public boolean isStringAccessSupported() {
		return true;
	}


	@Override
	public String getMapValueAsString(String key,
			List<ModelNode> referenceNodes, int index) {
		Object value = getValue();
		if (value == null) {
			return null;
		} else if (value instanceof byte[]) {
			return UTF8ToString((byte[])value);
		} else {
			// A stored value that is not a byte array is shown through its toString.
			return value.toString();
		}
	}

	@Override
	public void setMapValueAsString(String key, String s,
			List<ModelNode> referenceNodes, int index) throws ModelException {
		// The bytes are stored through the parent's setMapValue, so its rules for repeated or
		// empty values apply.
		super.setMapValue(key, stringToUTF8(s), referenceNodes, index);
	}
}
