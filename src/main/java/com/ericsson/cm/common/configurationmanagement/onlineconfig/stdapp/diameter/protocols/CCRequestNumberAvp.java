/*
 * Models the CC-Request-Number AVP as an unsigned 32-bit value with a fixed code and name.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * The CC-Request-Number AVP (code 415, RFC 4006).
 */
public class CCRequestNumberAvp extends Unsigned32 {
	public static final int AVP_CODE = 415;

	public CCRequestNumberAvp() {
		super(AVP_CODE);
		setName("CC-Request-Number");
	}

	public CCRequestNumberAvp(int value) {
		// Chains to the no-argument constructor so that code and name are set before the value.
		this();
		setValue(value);
	}
}
