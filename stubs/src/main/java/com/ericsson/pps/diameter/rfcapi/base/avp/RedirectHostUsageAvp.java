/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/** The Redirect-Host-Usage AVP (code 261). */
public class RedirectHostUsageAvp extends Integer32 {
	public static final int AVP_CODE = 261;

	public RedirectHostUsageAvp() {
		super(AVP_CODE);
		setName("Redirect-Host-Usage");
		setType(ENUMERATED);
	}

	public RedirectHostUsageAvp(int value) {
		this();
		setValue(value);
	}
}
