/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/** The Auth-Application-Id AVP (code 258). */
public class AuthApplicationIdAvp extends Unsigned32 {
	public static final int AVP_CODE = 258;

	public AuthApplicationIdAvp() {
		super(AVP_CODE);
		setName("Auth-Application-Id");
	}

	public AuthApplicationIdAvp(int value) {
		this();
		setValue(value);
	}
}
