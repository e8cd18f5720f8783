/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/** The Result-Code AVP (code 268). */
public class ResultCodeAvp extends Unsigned32 {
	public static final int AVP_CODE = 268;

	public ResultCodeAvp() {
		super(AVP_CODE);
		setName("Result-Code");
	}

	public ResultCodeAvp(long value) {
		this();
		setValue(value);
	}
}
