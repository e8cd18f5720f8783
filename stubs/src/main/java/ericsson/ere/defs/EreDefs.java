/*
 * Stand-in for the rating engine's definitions helper (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool.
 */
package ericsson.ere.defs;

import java.math.BigDecimal;
import java.math.BigInteger;

public class EreDefs {
	/** "unscaled:scale" with an optional ":currency", e.g. "1250:2:SEK", gives 12.5. */
	public static Double monetaryUnitStringToDouble(String monetaryUnit) {
		String[] parts = monetaryUnit.split(":");
		return new BigDecimal(new BigInteger(parts[0]), Integer.parseInt(parts[1])).doubleValue();
	}
}
