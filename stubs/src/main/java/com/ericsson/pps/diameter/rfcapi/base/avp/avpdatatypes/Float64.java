/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Float64. */
public class Float64 extends Avp {
	public Float64() {
		setType(FLOAT64);
	}

	public Float64(int code) {
		this(code, 0);
	}

	public Float64(int code, int vendorId) {
		super(code, vendorId);
		setType(FLOAT64);
	}

	public void setValue(double value) {
		setData(value);
	}
}
