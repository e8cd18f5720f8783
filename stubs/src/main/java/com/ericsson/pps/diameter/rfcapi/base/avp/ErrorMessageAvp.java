/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/** The Error-Message AVP (code 281). */
public class ErrorMessageAvp extends UTF8String {
	public static final int AVP_CODE = 281;

	public ErrorMessageAvp() {
		super(AVP_CODE);
		setName("Error-Message");
		setMBit(false);
	}

	public ErrorMessageAvp(String value) {
		this();
		setData(value);
	}
}
