package ericsson.services.mms.pips.sdk.paroper.operations.numberchecker;

/**
 * Class encapsulates constants.
 * 
 */
public class Constants {

	/**
	 * Constants for xml tag names.
	 */
	public static final String TAG_MIN = "Min";

	public static final String TAG_MAX = "Max";

	public static final String TAG_FALLBACK = "Fallback";

	public static final String TAG_RANGE = "Range";

	public static final String TAG_DATATYPE = "Datatype";

	/**
	 * Constants for attributes.
	 */
	public static final String MIN_VALUE_STRING = "Min";

	public static final String MAX_VALUE_STRING = "Max";

	/**
	 * Constants for data types Data type names.
	 */
	public static final String int_DATATYPE = "int";

	public static final String short_DATATYPE = "short";

	public static final String long_DATATYPE = "long";

	public static final String double_DATATYPE = "double";
	
	public static final String float_DATATYPE = "float";

	/**
	 * Constants for datatypes. Codes for data types calls
	 */
	public static final short int_code_DATATYPE = 0;

	/**
	 * Each code equals the index of its name in dataTypes.
	 */
	public static final short short_code_DATATYPE = 1;

	public static final short long_code_DATATYPE = 2;

	public static final short double_code_DATATYPE = 3;
	
	public static final short float_code_DATATYPE = 4;
	
	/**
	 * Returned for a null name or a name that matches none of the known types.
	 */
	public static final short UNSUPPORTED_DATATYPE = -1;

	/**
	 * Mapping between codes and types.
	 */
	public static final String[] dataTypes = { int_DATATYPE, short_DATATYPE,
			long_DATATYPE, double_DATATYPE, float_DATATYPE };

	/**
	 * Mapping between codes and types.
	 */
	public static final short[] dataTypesCodes = { int_code_DATATYPE,
			short_code_DATATYPE, long_code_DATATYPE, double_code_DATATYPE, float_code_DATATYPE};

	/**
	 * Method return a code for string represenation of datatype
	 * 
	 * @param stringDatType
	 *            string represenation of number class: int, short, long,
	 *            double, float
	 * @return short code container. like: 1 for short int...
	 */
	public static short getDataTypeCode(String stringDatType) {

		if (stringDatType == null) {
			return Constants.UNSUPPORTED_DATATYPE;
		} else {
			// dataTypes and dataTypesCodes are parallel arrays; an entry added to one needs the
			// same position in the other.
			for (int i = 0; i < dataTypes.length; i++) {
				// The match is case-sensitive, so "Int" or "LONG" yields UNSUPPORTED_DATATYPE.
				if (stringDatType.equals(dataTypes[i])) {
					return dataTypesCodes[i];
				}
			}

		}
		return Constants.UNSUPPORTED_DATATYPE;

	}

}
