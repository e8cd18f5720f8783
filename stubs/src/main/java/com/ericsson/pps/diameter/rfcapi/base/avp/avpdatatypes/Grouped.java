/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Grouped: its data is a list of AVPs. */
public class Grouped extends Avp {
	public Grouped() {
		setType(GROUPED);
	}

	public Grouped(int code) {
		this(code, 0);
	}

	public Grouped(int code, int vendorId) {
		super(code, vendorId);
		setType(GROUPED);
	}
}
