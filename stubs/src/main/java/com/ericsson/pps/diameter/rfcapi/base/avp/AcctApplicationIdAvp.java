/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/** The Acct-Application-Id AVP (code 259). */
public class AcctApplicationIdAvp extends Unsigned32 {
	public static final int AVP_CODE = 259;

	public AcctApplicationIdAvp() {
		super(AVP_CODE);
		setName("Acct-Application-Id");
	}

	public AcctApplicationIdAvp(int value) {
		this();
		setValue(value);
	}
}
