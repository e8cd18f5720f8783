package cmg.stdapp.javaformatter;

import cmg.stdapp.javaformatter.exceptions.ParameterMissingException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * The map event as the code of a Java Formatter sees it: its parameters to read, set and remove.
 */
public interface DataObject {

    /**
     * @return the value of the parameter, or null when it is missing
     */
    public Object getValue(String key);

    public String getValueAsString(String key) throws ParameterMissingException;

    public int getValueAsInt(String key) throws NumberFormatException, ParameterMissingException;

    public long getValueAsLong(String key) throws NumberFormatException, ParameterMissingException;

    public double getValueAsDouble(String key) throws NumberFormatException, ParameterMissingException;

    public boolean getValueAsBoolean(String key) throws ParameterMissingException;

    public boolean parameterExists(String key);

    public void setValue(String key, Object value);

    public Object removeValue(String key);

    /**
     * @return the map event that this object shows
     */
    public MapEvent getParameterMapEvent();
}
