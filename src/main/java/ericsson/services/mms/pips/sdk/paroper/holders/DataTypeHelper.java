/*
 * Static conversions of any object to int, double, long, short or float. Each method rejects null
 * with a DataTypeException. A Number is converted with its matching xxxValue method. long and
 * float also accept a Date as epoch milliseconds. Any other object is parsed from its toString,
 * and a NumberFormatException becomes a DataTypeException.
 */
package ericsson.services.mms.pips.sdk.paroper.holders;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DataTypeException;

import java.util.Date;

public final class DataTypeHelper {

	public static int getIntValue(Object obj) throws DataTypeException {
		if (obj == null)
			throw new DataTypeException(
					"Cannot perform datatype conversion. Object is null.");

		int number = 0;

		if (obj instanceof Number) {
			// intValue narrows without range checks: Double 3.9 gives 3, and Long 4294967297 gives
			// 1.
			number = ((Number) obj).intValue();
		}

		else {
			try {
				// Parsing is stricter than the Number path: the string "3.9" throws, while Double
				// 3.9 converts.
				number = Integer.parseInt(obj.toString());
			} catch (NumberFormatException e) {
				throw new DataTypeException("Cannot convert value '" + obj
						+ "' from class '" + obj.getClass().getName()
						+ "' to a int.");
			}
		}

		return number;
	}

	public static double getDoubleValue(Object obj) throws DataTypeException {
		if (obj == null)
			throw new DataTypeException(
					"Cannot perform datatype conversion. Object is null.");

		double number = (double) 0;

		if (obj instanceof Number) {
			number = ((Number) obj).doubleValue();
		}

		else {
			try {
				// Double.parseDouble also accepts forms such as "1e3" and "NaN".
				number = Double.parseDouble(obj.toString());
			} catch (NumberFormatException e) {
				throw new DataTypeException("Cannot convert value '" + obj
						+ "' from class '" + obj.getClass().getName()
						+ "' to a double.");
			}
		}

		return number;
	}

	public static long getLongValue(Object obj) throws DataTypeException {
		if (obj == null)
			throw new DataTypeException(
					"Cannot perform datatype conversion. Object is null.");

		long number = (long) 0;

		if (obj instanceof Number) {
			number = ((Number) obj).longValue();
		} else if (obj instanceof Date) {
			// getTime gives milliseconds since the epoch.
			number = ((Date) obj).getTime();
		}

		else {
			try {
				number = Long.parseLong(obj.toString());
			} catch (NumberFormatException e) {
				throw new DataTypeException("Cannot convert value '" + obj
						+ "' from class '" + obj.getClass().getName()
						+ "' to a long.");
			}
		}

		return number;
	}

	public static short getShortValue(Object obj) throws DataTypeException {
		if (obj == null)
			throw new DataTypeException(
					"Cannot perform datatype conversion. Object is null.");

		short number = 0;

		if (obj instanceof Number) {
			// shortValue wraps out-of-range values: Integer 70000 gives 4464 (70000 - 65536).
			number = ((Number) obj).shortValue();
		} else {
			try {
				number = Short.parseShort(obj.toString());
			} catch (NumberFormatException e) {
				throw new DataTypeException("Cannot convert value '" + obj
						+ "' from class '" + obj.getClass().getName()
						+ "' to a short.");
			}
		}

		return number;
	}

	public static float getFloatValue(Object obj) throws DataTypeException {
		if (obj == null)
			throw new DataTypeException(
					"Cannot perform datatype conversion. Object is null.");

		float number = (float) 0;

		if (obj instanceof Number) {
			number = ((Number) obj).floatValue();
		} else if (obj instanceof Date) {
			// The millisecond long is widened to float, which keeps only about seven significant
			// digits, so timestamps come back rounded.
			number = ((Date) obj).getTime();
		}

		else {
			try {
				number = Float.parseFloat(obj.toString());
			} catch (NumberFormatException e) {
				throw new DataTypeException("Cannot convert value '" + obj
						+ "' from class '" + obj.getClass().getName()
						+ "' to a float.");
			}
		}

		return number;
	}

}
