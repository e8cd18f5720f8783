/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/** The Acct-Interim-Interval AVP (code 85). */
public class AcctInterimIntervalAvp extends Unsigned32 {
	public static final int AVP_CODE = 85;

	public AcctInterimIntervalAvp() {
		super(AVP_CODE);
		setName("Acct-Interim-Interval");
	}

	public AcctInterimIntervalAvp(int value) {
		this();
		setValue(value);
	}
}
