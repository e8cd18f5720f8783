/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/** An AVP of type Time: seconds since 1900-01-01 UTC in four octets. */
public class Time extends Avp {
	public Time() {
		setType(TIME);
	}

	public Time(int code) {
		this(code, 0);
	}

	public Time(int code, int vendorId) {
		super(code, vendorId);
		setType(TIME);
	}

	/** A Time view of a received AVP. */
	public Time(Avp avp) {
		super(avp);
		setType(TIME);
	}

	/** The time as read from the AVP, or null when the data is not four octets. */
	public Stamp getTime() {
		try {
			return new Stamp(getAsUint());
		} catch (AvpDataException e) {
			return null;
		}
	}

	/** A point in time as the AVP carries it. */
	public static class Stamp {
		private final long seconds;

		Stamp(long seconds) {
			this.seconds = seconds;
		}

		/** Seconds since 1900-01-01 UTC, the value that the AVP carries. */
		public Long getTime() {
			return seconds;
		}
	}
}
