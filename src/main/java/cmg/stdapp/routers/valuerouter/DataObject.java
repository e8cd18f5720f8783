/*
 * The getters throw KeyNotFoundException, a subtype of ParameterMissingException, so code that
 * catches the parent type also handles a missing key from a value router.
 */
package cmg.stdapp.routers.valuerouter;

import cmg.stdapp.javaformatter.exceptions.ParameterMissingException;

import java.util.List;

/**
 * The map event as the routing code of a value router reads it.
 */
public interface DataObject {

	public Object getValue(String key);

	public String getValueAsString(String key) throws KeyNotFoundException;

	public int getValueAsInt(String key) throws NumberFormatException, KeyNotFoundException;

	/**
	 * This getter declares the wider ParameterMissingException, so callers have to catch that type
	 * here.
	 */
	public long getValueAsLong(String key) throws NumberFormatException, ParameterMissingException;

	public double getValueAsDouble(String key) throws NumberFormatException, KeyNotFoundException;

	public float getValueAsFloat(String key) throws NumberFormatException, KeyNotFoundException;

	public boolean getValueAsBoolean(String key) throws KeyNotFoundException;

	public boolean parameterExists(String key);

	public boolean parameterEqualsValue(String parameter, Object value);

	public boolean parameterEqualsParameter(String parameter, String otherParameter);

	public List<String> getDelimiters(String key);

	public boolean hasDelimiters(String key);
}
