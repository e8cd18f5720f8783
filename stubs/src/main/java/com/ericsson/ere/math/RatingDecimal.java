/*
 * Stand-in for the rating engine's decimal amount (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool.
 */
package com.ericsson.ere.math;

import java.math.BigDecimal;

/** An amount of money. */
public class RatingDecimal {
	private final BigDecimal value;

	public RatingDecimal(double value) {
		this.value = BigDecimal.valueOf(value);
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
