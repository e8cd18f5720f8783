/*
 * Models the CC-Request-Type AVP as an enumerated 32-bit integer, built the same way as the
 * request-number AVP.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/**
 * The CC-Request-Type AVP (code 416, RFC 4006): 1 initial, 2 update, 3 termination, 4 event.
 */
public class CCRequestTypeAvp extends Integer32 {
	public static final int AVP_CODE = 416;

	public CCRequestTypeAvp() {
		super(AVP_CODE);
		setName("CC-Request-Type");
		// Marks the AVP as enumerated rather than as a plain signed integer.
		setType(ENUMERATED);
	}

	public CCRequestTypeAvp(int value) {
		this();
		setValue(value);
	}
}
