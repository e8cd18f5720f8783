/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Integer32. */
public class Integer32 extends Avp {
	public Integer32() {
		setType(INTEGER32);
	}

	public Integer32(int code) {
		this(code, 0);
	}

	public Integer32(int code, int vendorId) {
		super(code, vendorId);
		setType(INTEGER32);
	}

	public void setValue(int value) {
		setData(value);
	}
}
