/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Time;

/** The Event-Timestamp AVP (code 55), read from a received AVP. */
public class EventTimestampAvp extends Time {
	public static final int AVP_CODE = 55;

	public EventTimestampAvp(Avp avp) {
		super(avp);
	}

	/** The time, or null when the data is not four octets. */
	public Time getValue() {
		return getDataLength() == 4 ? this : null;
	}
}
