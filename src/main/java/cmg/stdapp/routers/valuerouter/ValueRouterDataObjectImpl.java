/*
 * Wraps a map of parameter names to values and offers typed reads, existence checks and loose
 * equality checks on it. Every typed getter goes through safeParameterGet, which takes the stored
 * object's toString text or throws KeyNotFoundException, and then parses that text. AvpValue
 * entries are unwrapped only by getValue, and they are the only entries reported as having
 * delimiters. The map is kept by reference, so later changes to it show through this object.
 */
package cmg.stdapp.routers.valuerouter;

import cmg.stdapp.javaformatter.exceptions.ParameterMissingException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.AvpValue;

import java.util.List;
import java.util.Map;

/**
 * Implementation of DataObject interface to be used inside the valueRouter
 * activity.
 */
public class ValueRouterDataObjectImpl implements DataObject {

	private final Map<String, Object> parameterContainer;

	/**
	 * Default constructor
	 * 
	 * @param parameterContainer
	 *            actual parameter container.
	 */
	public ValueRouterDataObjectImpl(Map<String, Object> parameterContainer) {
		this.parameterContainer = parameterContainer;
	}

	public Object getValue(String key) {
		Object value = parameterContainer.get(key);
		// AvpValue wrappers give back their inner value; any other object, or null for a missing
		// key, is returned as stored. The string-based getters do not unwrap and use the stored
		// object's own toString.
		if (null != value && value instanceof AvpValue) {
			return ((AvpValue) value).getValue();
		}
		return value;
	}

	public String getValueAsString(String key) throws KeyNotFoundException {
		return safeParameterGet(key);
	}

	public int getValueAsInt(String key) throws NumberFormatException,
			KeyNotFoundException {
		// Parses as a double and then truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2.
		// Values outside the int range saturate to Integer.MAX_VALUE or Integer.MIN_VALUE.
		return (Double.valueOf(safeParameterGet(key))).intValue();
	}

	public long getValueAsLong(String key) throws NumberFormatException,
			ParameterMissingException {
		String text = safeParameterGet(key);
		// Long.parseLong runs first so that integer text keeps full 64-bit precision. Only when it
		// fails does the text go through a double, so "12.7" gives 12.
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return (Double.valueOf(text)).longValue();
		}
	}

	public double getValueAsDouble(String key) throws NumberFormatException,
			KeyNotFoundException {
		return Double.parseDouble(safeParameterGet(key));
	}

	public float getValueAsFloat(String key) throws NumberFormatException,
			KeyNotFoundException {
		return Float.parseFloat(safeParameterGet(key));
	}

	public boolean getValueAsBoolean(String key) throws KeyNotFoundException {
		// Only "true" in any letter case gives true; "yes" or "1" give false, while a missing key
		// still throws.
		if ("true".equalsIgnoreCase(safeParameterGet(key))) {
			return true;
		} else {
			return false;
		}
	}

	public boolean parameterExists(String key) {
		// A key mapped to null counts as existing here, although safeParameterGet rejects it.
		if (null != key) {
			return parameterContainer.containsKey(key);
		} else {
			return false;
		}
	}

	/**
	 * Tries to get a parameter from the transaction.
	 * 
	 * @param key
	 *            parameter name
	 * @return the parameter value
	 * 
	 * @throws KeyNotFoundException
	 *             if the parameters is missing.
	 */
	private String safeParameterGet(String key) throws KeyNotFoundException {
		if (null != key) {
			Object value = parameterContainer.get(key);
			if (null != value) {
				return value.toString();
			} else {
				throw new KeyNotFoundException("Parameter '" + key
						+ "' not found in event.");
			}
		} else {
			throw new KeyNotFoundException("Key null is not allowed.");
		}
	}

	public boolean parameterEqualsValue(String parameter, Object value) {
		// A missing parameter compares as null, so comparing it with a null value gives true.
		Object parameterValue = parameterContainer.get(parameter);

		return typeLessEquals(parameterValue, value);
	}

	public boolean parameterEqualsParameter(String parameter,
			String otherParameter) {
		Object parameterValue = parameterContainer.get(parameter);
		Object otherParameterValue = parameterContainer.get(otherParameter);

		return typeLessEquals(parameterValue, otherParameterValue);
	}

	/**
	 * Tries to make a loosely typed equals.
	 * 
	 * @param value
	 * @param otherValue
	 * @return true if same type and equals in value OR if toString at least
	 *         equals.
	 */
	private boolean typeLessEquals(Object value, Object otherValue) {
		if (value == null) {
			if (otherValue == null) {
				return true;
			} else {
				return false;
			}
		}
		// The class of the first value decides the comparison. Integer 5 against Integer 5 uses
		// equals, while Integer 5 against the String "5" falls back to comparing "5" with "5",
		// which is true.
		if (value.getClass().isInstance(otherValue)) {
			return value.equals(otherValue);
		} else {
			return String.valueOf(value).equals(String.valueOf(otherValue));
		}

	}

	public List<String> getDelimiters(String key) {
		// Both this method and hasDelimiters test the same condition, so a true result from
		// hasDelimiters means this returns the AvpValue's list rather than null.
		if (parameterContainer.containsKey(key)
				&& parameterContainer.get(key) instanceof AvpValue) {
			AvpValue avpValue = (AvpValue) parameterContainer.get(key);
			return avpValue.getSeperators();
		} else {
			return null;
		}

	}

	public boolean hasDelimiters(String key) {
		if (parameterContainer.containsKey(key)
				&& parameterContainer.get(key) instanceof AvpValue) {
			return true;
		} else {
			return false;
		}
	}

}
