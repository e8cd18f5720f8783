/*
 * Stand-in for the rating engine's monetary amount (outside code, not served), written from its
 * caller cmg.stdapp.ere.EreUtil.
 */
package ericsson.ere.datatype;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Currency;
import java.util.Locale;

/** An amount as unscaled value and scale, e.g. "12.5" is 125 and 1, in the currency of the default locale. */
public class MonetaryUnits {
	private final BigDecimal amount;

	public MonetaryUnits(String amount) {
		BigDecimal value = new BigDecimal(amount);
		this.amount = value.scale() < 0 ? value.setScale(0) : value;
	}

	public BigInteger getUnscaledValue() {
		return amount.unscaledValue();
	}

	public int getScale() {
		return amount.scale();
	}

	/** ISO 4217 code of the default locale's currency, "XXX" (no currency) where the locale has none. */
	public String getCurrencyCode() {
		try {
			return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		} catch (IllegalArgumentException e) {
			return "XXX";
		}
	}
}
