/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/** The Redirect-Max-Cache-Time AVP (code 262). */
public class RedirectMaxCacheTimeAvp extends Unsigned32 {
	public static final int AVP_CODE = 262;

	public RedirectMaxCacheTimeAvp() {
		super(AVP_CODE);
		setName("Redirect-Max-Cache-Time");
	}

	public RedirectMaxCacheTimeAvp(int value) {
		this();
		setValue(value);
	}
}
