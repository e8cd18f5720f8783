/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** A Unit-Value: Value-Digits (617) times ten to the Exponent (616). */
public class UnitValue {
	private long value;
	private int exponent;

	public UnitValue(long value, int exponent) {
		this.value = value;
		this.exponent = exponent;
	}

	/** Read from a Unit-Value AVP; parts that are missing or do not decode count as 0. */
	public UnitValue(Avp unitValue) {
		try {
			for (Avp sub : unitValue.getDataAsGroup()) {
				if (sub.getAvpCode() == 617) {
					value = sub.getAsLong();
				} else if (sub.getAvpCode() == 616) {
					exponent = sub.getAsInt();
				}
			}
		} catch (AvpDataException e) {
			value = 0;
		}
	}

	/** The value with at most six decimals, as digits and a negative exponent. */
	UnitValue(double amount) {
		value = Math.round(amount * 1e6);
		exponent = -6;
		while (value % 10 == 0 && exponent < 0) {
			value /= 10;
			exponent++;
		}
	}

	public double getAsDouble() {
		return new java.math.BigDecimal(value).scaleByPowerOfTen(exponent).doubleValue();
	}

	Avp getAsAvp() {
		Avp avp = new Avp(612, SCAPCommand.VENDOR);
		avp.setData(SCAPCommand.group(SCAPCommand.avp(617, SCAPCommand.VENDOR, value),
				SCAPCommand.avp(616, SCAPCommand.VENDOR, exponent)));
		return avp;
	}
}
