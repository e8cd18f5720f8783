package ericsson.services.mms.pips.sdk.paroper.operations.timeformatter;

/**
 * Length in milliseconds of each supported time unit, looked up by name without regard to case.
 */
public class TimeUnits {

	public static final String MILLISECONDS = "milliseconds";
	public static final String SECONDS = "seconds";
	public static final String MINUTES = "minutes";
	public static final String HOURS = "hours";
	public static final String DAYS = "days";

	/**
	 * S_FACTORS[i] names the unit whose length is L_FACTORS[i].
	 */
	public static final String[] S_FACTORS = { MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS };

	private static final long[] L_FACTORS = { 1, 1000, 60 * 1000, 60 * 60 * 1000, 24L * 60 * 60 * 1000 };

	/**
	 * A null or unknown name matches no entry and throws.
	 */
	public static long getFactorFor(String unit) throws UnsupportedUnitException {
		for (int i = 0; i < S_FACTORS.length; i++) {
			if (S_FACTORS[i].equalsIgnoreCase(unit)) {
				return L_FACTORS[i];
			}
		}
		throw new UnsupportedUnitException("Unit " + unit + " is not supported.");
	}
}
