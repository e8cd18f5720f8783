package cmg.util;

import java.math.BigDecimal;

/**
 * Splits a decimal number into an integer number and a power of ten, e.g. 12.34 into 1234 and
 * -2.
 */
public class FloatingNumber {

	private final long number;
	private final int exponent;

	public FloatingNumber(float value) {
		final BigDecimal decimal = new BigDecimal(Float.toString(value));
		final BigDecimal stripped = decimal.signum() == 0 ? BigDecimal.ZERO : decimal.stripTrailingZeros();
		number = stripped.unscaledValue().longValue();
		exponent = -stripped.scale();
	}

	public long getNumber() {
		return number;
	}

	public int getExponent() {
		return exponent;
	}
}
