/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type OctetString. */
public class OctetString extends Avp {
	public OctetString() {
		setType(OCTET_STRING);
	}

	public OctetString(int code) {
		this(code, 0);
	}

	public OctetString(int code, int vendorId) {
		super(code, vendorId);
		setType(OCTET_STRING);
	}
}
