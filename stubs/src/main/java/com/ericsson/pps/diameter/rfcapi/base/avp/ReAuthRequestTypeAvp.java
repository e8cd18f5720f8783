/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/** The Re-Auth-Request-Type AVP (code 285). */
public class ReAuthRequestTypeAvp extends Integer32 {
	public static final int AVP_CODE = 285;

	public ReAuthRequestTypeAvp() {
		super(AVP_CODE);
		setName("Re-Auth-Request-Type");
		setType(ENUMERATED);
	}

	public ReAuthRequestTypeAvp(int value) {
		this();
		setValue(value);
	}
}
