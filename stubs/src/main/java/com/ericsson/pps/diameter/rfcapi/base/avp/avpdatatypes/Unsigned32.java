/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Unsigned32. */
public class Unsigned32 extends Avp {
	public Unsigned32() {
		setType(UNSIGNED32);
	}

	public Unsigned32(int code) {
		this(code, 0);
	}

	public Unsigned32(int code, int vendorId) {
		super(code, vendorId);
		setType(UNSIGNED32);
	}

	public void setValue(long value) {
		setData((int) value);
	}
}
