/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** A service unit: Unit-Type (611), Unit-Value (612) and, for money, Currency-Code (544; -1 when none). */
public class Unit {
	private final int unitType;
	private final double unitValue;
	private final int currencyCode;

	public Unit(int unitType, double unitValue) {
		this(unitType, unitValue, -1);
	}

	public Unit(int unitType, double unitValue, int currencyCode) {
		this.unitType = unitType;
		this.unitValue = unitValue;
		this.currencyCode = currencyCode;
	}

	static Unit from(Avp group) throws AvpDataException {
		int type = -1;
		int currency = -1;
		double value = 0;
		for (Avp sub : group.getDataAsGroup()) {
			if (sub.getAvpCode() == 611) {
				type = sub.getAsInt();
			} else if (sub.getAvpCode() == 612) {
				value = new UnitValue(sub).getAsDouble();
			} else if (sub.getAvpCode() == 544) {
				currency = sub.getAsInt();
			}
		}
		return new Unit(type, value, currency);
	}

	Avp getAsAvp(int code) {
		Avp avp = new Avp(code, SCAPCommand.VENDOR);
		avp.setData(SCAPCommand.group(SCAPCommand.avp(611, SCAPCommand.VENDOR, unitType),
				new UnitValue(unitValue).getAsAvp(),
				currencyCode > -1 ? SCAPCommand.avp(544, SCAPCommand.VENDOR, currencyCode) : null));
		return avp;
	}

	public int getUnitType() {
		return unitType;
	}

	public double getUnitValue() {
		return unitValue;
	}

	public int getCurrencyCode() {
		return currencyCode;
	}
}
