/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.math.BigInteger;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Unsigned64. */
public class Unsigned64 extends Avp {
	public Unsigned64() {
		setType(UNSIGNED64);
	}

	public Unsigned64(int code) {
		this(code, 0);
	}

	public Unsigned64(int code, int vendorId) {
		super(code, vendorId);
		setType(UNSIGNED64);
	}

	public void setValue(long value) {
		setData(value);
	}

	public void setValue(BigInteger value) {
		setData(value.longValue());
	}
}
