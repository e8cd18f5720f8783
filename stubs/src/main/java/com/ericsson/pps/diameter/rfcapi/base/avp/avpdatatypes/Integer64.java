/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Integer64. */
public class Integer64 extends Avp {
	public Integer64() {
		setType(INTEGER64);
	}

	public Integer64(int code) {
		this(code, 0);
	}

	public Integer64(int code, int vendorId) {
		super(code, vendorId);
		setType(INTEGER64);
	}

	public void setValue(long value) {
		setData(value);
	}
}
