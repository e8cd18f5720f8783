/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/** The Destination-Host AVP (code 293). */
public class DestinationHostAvp extends UTF8String {
	public static final int AVP_CODE = 293;

	public DestinationHostAvp() {
		super(AVP_CODE);
		setName("Destination-Host");
		setType(DIAMETER_IDENTITY);
	}

	public DestinationHostAvp(String value) {
		this();
		setData(value);
	}
}
