/*
 * Turns configuration choices into the string arrays that a Parlay framework expects as
 * service-property values. Name lists become their positions in fixed-order tables, lists are
 * joined with commas, booleans become one-element TRUE/FALSE arrays, and the first column of a
 * currency matrix yields currency codes or amount-currency pairs. Every member is static, and the
 * only state is the constant tables.
 */
package cmg.protocols.parlay;

import java.util.ArrayList;

/**
 * Purpose: Class comprising constant values used in the Framework.
 */
public class FrameworkConstants {

	public static final boolean COMPILE_TARGET_IS_JSCS = false;

	/** Hard-coded IP access info for the NameService. */
	public static final String NAME_SERVER_IP_ADDRESS = "203.0.113.158";
	public static final int NAME_SERVER_PORT = 5000;
    public static final boolean TRACE_ACTIVE = true;

	// -------------------------------------------------------------------------
	// Arrays in this section maintain the order that is required by Parlay for matching with indexes and enum
	// values received externally from the framework.
	// -------------------------------------------------------------------------
	private static final String[] ADDRESS_PLAN_SHORT_NAMES_ORDER = {
			"NOT PRESENT",
			"UNDEFINED",
			"IP",
			"MULTICAST",
			"UNICAST",
			"E164",
			"AESA",
			"URL",
			"NSAP",
			"SMTP",
			"MSMAIL",
			"X400",
			"ANY"
						};

	/**
	 * A unit's position here is the code that is sent, so "SECONDS" is sent as "3" and "DAYS" as
	 * "6"; inserting or reordering entries changes every code after that point.
	 */
	private static final String[] CHARGING_UNITS_SHORT_NAMES_ORDER = {
			"UNDEFINED",
			"NUMBER",
			"OCTETS",
			"SECONDS",
			"MINUTES",
			"HOURS",
			"DAYS"
						};

	public static final String[] ACCESSIBLE_OPERATIONS = {
			//For IpChargingManager
			"IpChargingManager.createChargingSession",
			//----------------------------
			//For IpChargingSession
			"IpChargingSession.creditAmountReq",
			"IpChargingSession.creditUnitReq",
			"IpChargingSession.debitAmountReq",
			"IpChargingSession.debitUnitReq",
			"IpChargingSession.directCreditAmountReq",
			"IpChargingSession.directCreditUnitReq",
			"IpChargingSession.directDebitAmountReq",
			"IpChargingSession.directDebitUnitReq",
			"IpChargingSession.extendLifeTimeReq",
			"IpChargingSession.getAmountLeft",
			"IpChargingSession.getLifeTimeLeft",
			"IpChargingSession.getUnitLeft",
			"IpChargingSession.rateReq",
			"IpChargingSession.release",
			"IpChargingSession.reserveAmountReq",
			"IpChargingSession.reserveUnitReq",
			// Last, at the index ChargingAccess.CREATE_SPLIT_CHARGING_SESSION
			"IpChargingManager.createSplitChargingSession"
						};

	public static final String CHALLENGE = "This is just a test challenge";
	public static final String AUTH_CAPABILITIES = "P_DES_56";
	public static final String AUTH_METHOD = "P_DES_56";
	public static final String P_OSA_ACCESS = "P_OSA_ACCESS";
	public static final String P_DISCOVERY = "P_DISCOVERY";
	public static final String P_OSA_AUTHENTICATION = "P_OSA_AUTHENTICATION";
	public static final String P_AUTHENTICATION = "P_AUTHENTICATION";
	public static final String P_CHARGING = "P_CHARGING";


	public static String[] getTpAddressAsIntegers(String[] addressPlan) {
		return getStringArrayAsIntegerArray(addressPlan, ADDRESS_PLAN_SHORT_NAMES_ORDER);
	}

	public static String[] getChargingUnitsAsIntegers(String[] chargingUnits) {
		return getStringArrayAsIntegerArray(chargingUnits, CHARGING_UNITS_SHORT_NAMES_ORDER);
	}

	/**
	 * The result has the same length and order as the input, and each slot holds the decimal index
	 * of the matching name in orderArray. For example, {"E164", "URL"} against the address-plan
	 * table gives {"5", "7"}.
	 */
	private static String[] getStringArrayAsIntegerArray(
			String[] stringArray,
			String[] orderArray) {
		String[] returnValue = new String[stringArray.length];
		for (int i=0; i < stringArray.length; i++) {
			for (int j=0; j < orderArray.length; j++) {
				// Matching is exact and case-sensitive, and it stops at the first hit. A name that
				// matches nothing leaves its slot null instead of being dropped.
				if (stringArray[i].equals(orderArray[j])) {
					returnValue[i] = Integer.toString(j);
					break;
				}
			}
		}
		return returnValue;
	}

	public static String getTpAdressPlansAsString() {
		return combineArray(ADDRESS_PLAN_SHORT_NAMES_ORDER);
	}
	public static String getChargingUnitsAsString() {
		return combineArray(CHARGING_UNITS_SHORT_NAMES_ORDER);
	}
	public static String getSupportedInterfaces() {
		return combineArray(ACCESSIBLE_OPERATIONS);
	}

	/**
	 * Joins with bare commas and no spaces, so {"A", "B"} gives "A,B"; an empty array gives an
	 * empty string.
	 */
	private static String combineArray(String[] array) {
		StringBuilder buffer = new StringBuilder();
		for (int i=0; i < array.length; i++) {
			if (i > 0) buffer.append(",");
			buffer.append(array[i]);
		}
		return buffer.toString();
	}

	public static String[] getBooleanStringSet(boolean value) {
		if (value) {
			return new String[]{"TRUE"};
		} else {
			return new String[]{"FALSE"};
		}
	}

	/**
	 * Each currency gets the same value prefixed with a space between them. For example, value 0
	 * with currencies EUR and USD gives {"0.0 EUR", "0.0 USD"}, because Float.toString always
	 * prints a decimal point.
	 */
	public static String[] getValueCurrencyPairs(float value, Object[][] matrix) {
		String[] currencies = getCurrencyList(matrix);
		ArrayList<String> pairs = new ArrayList<String>();

		String valueStr = Float.toString(value);
		for (int i=0; i < currencies.length; i++) {
			pairs.add(valueStr + " " + currencies[i]);
		}

		// With no currencies, the bare value alone, such as {"0.0"}, is returned so that the
		// property is never empty.
		if (pairs.size() == 0) // If no currency then default required
			return new String[]{valueStr};
		else
			return pairs.toArray(new String[0]);
	}

	/**
	 * Reads only column 0 of each row, so every row must have at least one element. Rows whose
	 * first cell is null are skipped, which can make the result shorter than the matrix.
	 */
	public static String[] getCurrencyList(Object[][] matrix) {
		ArrayList<String> currencies = new ArrayList<String>();
		for (int i=0; i < matrix.length; i++) {
			if (matrix[i][0] != null) {  //Skip rows without a currency
				currencies.add(matrix[i][0].toString());
			}
		}
		return currencies.toArray(new String[0]);
	}
}
