/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/** The Origin-Realm AVP (code 296). */
public class OriginRealmAvp extends UTF8String {
	public static final int AVP_CODE = 296;

	public OriginRealmAvp() {
		super(AVP_CODE);
		setName("Origin-Realm");
		setType(DIAMETER_IDENTITY);
	}

	public OriginRealmAvp(String value) {
		this();
		setData(value);
	}
}
