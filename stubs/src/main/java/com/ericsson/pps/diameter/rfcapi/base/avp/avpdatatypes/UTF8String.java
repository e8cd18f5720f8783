/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type UTF8String. */
public class UTF8String extends Avp {
	public UTF8String() {
		setType(UTF8STRING);
	}

	public UTF8String(int code) {
		this(code, 0);
	}

	public UTF8String(int code, int vendorId) {
		super(code, vendorId);
		setType(UTF8STRING);
	}

	/** A UTF8String view of a received AVP. */
	public UTF8String(Avp avp) {
		super(avp);
		setType(UTF8STRING);
	}

	public String getValue() throws AvpDataException {
		return getAsUTF8String();
	}

	public void setValue(String value) {
		setData(value);
	}
}
