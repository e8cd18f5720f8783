/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/** The Redirect-Host AVP (code 292). */
public class RedirectHostAvp extends UTF8String {
	public static final int AVP_CODE = 292;

	public RedirectHostAvp() {
		super(AVP_CODE);
		setName("Redirect-Host");
		setType(DIAMETER_URI);
	}

	public RedirectHostAvp(String value) {
		this();
		setData(value);
	}
}
