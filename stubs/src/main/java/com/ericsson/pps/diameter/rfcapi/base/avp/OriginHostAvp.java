/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/** The Origin-Host AVP (code 264). */
public class OriginHostAvp extends UTF8String {
	public static final int AVP_CODE = 264;

	public OriginHostAvp() {
		super(AVP_CODE);
		setName("Origin-Host");
		setType(DIAMETER_IDENTITY);
	}

	public OriginHostAvp(String value) {
		this();
		setData(value);
	}
}
