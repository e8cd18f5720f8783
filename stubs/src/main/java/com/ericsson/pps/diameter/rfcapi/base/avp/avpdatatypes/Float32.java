/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Float32. */
public class Float32 extends Avp {
	public Float32() {
		setType(FLOAT32);
	}

	public Float32(int code) {
		this(code, 0);
	}

	public Float32(int code, int vendorId) {
		super(code, vendorId);
		setType(FLOAT32);
	}

	public void setValue(float value) {
		setData(value);
	}
}
