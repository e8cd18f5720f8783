/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/** The Session-Id AVP (code 263). */
public class SessionIdAvp extends UTF8String {
	public static final int AVP_CODE = 263;

	public SessionIdAvp() {
		super(AVP_CODE);
		setName("Session-Id");
	}

	public SessionIdAvp(String value) {
		this();
		setData(value);
	}
}
