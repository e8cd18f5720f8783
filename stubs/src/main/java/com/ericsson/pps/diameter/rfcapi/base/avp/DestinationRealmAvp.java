/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/** The Destination-Realm AVP (code 283). */
public class DestinationRealmAvp extends UTF8String {
	public static final int AVP_CODE = 283;

	public DestinationRealmAvp() {
		super(AVP_CODE);
		setName("Destination-Realm");
		setType(DIAMETER_IDENTITY);
	}

	public DestinationRealmAvp(String value) {
		this();
		setData(value);
	}
}
