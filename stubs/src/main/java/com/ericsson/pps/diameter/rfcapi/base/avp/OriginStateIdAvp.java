/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/** The Origin-State-Id AVP (code 278). */
public class OriginStateIdAvp extends Unsigned32 {
	public static final int AVP_CODE = 278;

	public OriginStateIdAvp() {
		super(AVP_CODE);
		setName("Origin-State-Id");
	}

	public OriginStateIdAvp(int value) {
		this();
		setValue(value);
	}
}
