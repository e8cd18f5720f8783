package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * Unit-Value as value digits with a decimal exponent.
 */
public class UnitValue {

	public UnitValue(double value) {
		setValue(value);
	}

	public UnitValue(long value) {
		exponentM = 0;
		valueM = value;
	}

	public UnitValue(long value, int exponent) {
		exponentM = exponent;
		valueM = value;
	}

	/**
	 * A missing 616 sub-AVP leaves the exponent at 0, matching getAsAvp, which leaves out a zero
	 * exponent.
	 */
	public UnitValue(Avp unitValueAvp) {
		Object[] subAvps;

		if (unitValueAvp == null)
			return;
		try {
			subAvps = unitValueAvp.getDataAsGroup().toArray();
			for (int i=0; i<subAvps.length; i++) {
				switch(((Avp) subAvps[i]).getAvpCode()) {
					case 617:
						valueM = ((Avp) subAvps[i]).getAsLong();
						break;
					case 616:
						exponentM = ((Avp) subAvps[i]).getAsInt();
						break;
				}
			}
		}
		catch (AvpDataException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public long getValue() {
		return valueM;
	}

	public void setValue(long value) {
		this.valueM = value;
	}

	/**
	 * Keeps at most six decimals, truncating the rest. Trailing zeros are then stripped while the
	 * exponent is below 0. For example, 12.5 gives 12500000 with exponent -6, which becomes 125
	 * with exponent -1. 100 ends as 100 with exponent 0, and 0 ends as 0 with exponent 0.
	 */
	public void setValue(double value) {
		// set long value, with an exponent
		long val = BigDecimal.valueOf(value).movePointRight(6).longValue();
		int exp = -6;
		while ((val % 10) == 0 && exp < 0) {
			val = val / 10;
			exp++;
		}
		exponentM = exp;
		valueM = val;
	}

	/**
	 * Compares the decoded amounts, so 125 with exponent -1 equals 1250 with exponent -2.
	 * aUnitValue must be non-null.
	 */
	public boolean equals(UnitValue aUnitValue) {
		if (BigDecimal.valueOf(valueM, -exponentM).compareTo(
				BigDecimal.valueOf(aUnitValue.getValue(), -aUnitValue.getExponent())) == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public Avp getAsAvp() {
		LinkedList<Avp> subAvps= new LinkedList<Avp>();

		// Build Sub-Avp Value-Digits
		Avp valueDigitsAvp = new Avp(617, 193);
		valueDigitsAvp.setData(valueM);
		subAvps.add(valueDigitsAvp);

		// Build Sub-Avp Exponent
		if (exponentM != 0) {
			Avp exponentAvp =  new Avp(616, 193);
			exponentAvp.setData(exponentM);
			subAvps.add(exponentAvp);
		}

		// Build the new avp
		Avp unitValueAvp = new Avp(612, 193);
		unitValueAvp.setData(subAvps);
		return unitValueAvp;
	}

	/**
	 * Gets the factor to be applied for making the long to double conversion.
	 * @return the factor by which the long is to be multiplied to get the double
	 */
	public double getFactor() {
		// For example, exponent -2 gives 0.01, so a value of 125 reads as 1.25.
		return Math.pow(10.0d, exponentM);
	}

	public double getAsDouble() {
		return valueM * getFactor();

	}

	public int getExponent() {
		return exponentM;
	}

	public void setExponent(int exponent) {
		this.exponentM = exponent;
	}

	@Override
	public String toString() {
		String str = new String();
		str += "Unit-Value:\n";
		str += "Value    = " + Long.toString(valueM) + "\n";
		str += "Exponent = " + Integer.toString(exponentM) + "\n";
		return str;
	}

	private int exponentM = 0;
	private long valueM = 0;
}
