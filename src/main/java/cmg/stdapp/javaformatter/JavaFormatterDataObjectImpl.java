/*
 * Wraps one map event for formatter code. Every typed getter goes through getValueAsString, which
 * reads the parameter via getValue, unwraps an AvpValue to the value it holds and throws
 * ParameterMissingException when the key is null or the value is absent. Writes and removals go
 * straight to the event.
 */
package cmg.stdapp.javaformatter;

import cmg.stdapp.javaformatter.exceptions.ParameterMissingException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.AvpValue;

/**
 * The {@link DataObject} of a map event. Every read, write and removal goes through
 * getParameter, addParameter and removeParameter, so that a map event that extends this class
 * answers them itself.
 */
public class JavaFormatterDataObjectImpl implements DataObject {

    /**
     * The event is fixed at construction and getParameterMapEvent hands it back as it is.
     */
    private final MapEvent event;

    public JavaFormatterDataObjectImpl(MapEvent event) {
        this.event = event;
    }

    public Object getParameter(String key) {
        return event.getParameter(key);
    }

    public boolean addParameter(String key, Object value) {
        return event.addParameter(key, value);
    }

    public Object removeParameter(String key) {
        return event.removeParameter(key);
    }

    /**
     * An AvpValue gives the value that it holds.
     */
    public Object getValue(String key) {
        Object value = getParameter(key);
        if (value instanceof AvpValue) {
            return ((AvpValue) value).getValue();
        }
        return value;
    }

    public String getValueAsString(String key) throws ParameterMissingException {
        // A null key counts as missing and is never passed to the event, so the message reads
        // "Parameter 'null' not found in event."
        Object value = key == null ? null : getValue(key);
        if (value == null) {
            throw new ParameterMissingException("Parameter '" + key + "' not found in event.");
        }
        return value.toString();
    }

    /**
     * Parsed through Double, so "3.9" gives 3.
     */
    public int getValueAsInt(String key) throws NumberFormatException, ParameterMissingException {
        // Values outside the int range are clamped by Double.intValue, so "3e10" gives
        // Integer.MAX_VALUE.
        return Double.valueOf(getValueAsString(key)).intValue();
    }

    public long getValueAsLong(String key) throws NumberFormatException, ParameterMissingException {
        String text = getValueAsString(key);
        try {
            // Long.parseLong keeps full 64-bit precision for whole numbers. Text such as "12.7" or
            // "1e3" falls back to Double and is truncated, giving 12 or 1000, and text that
            // neither parser accepts throws from the fallback.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return Double.valueOf(text).longValue();
        }
    }

    public double getValueAsDouble(String key) throws NumberFormatException, ParameterMissingException {
        return Double.parseDouble(getValueAsString(key));
    }

    public boolean getValueAsBoolean(String key) throws ParameterMissingException {
        // Any other text, such as "yes" or "1", gives false; only a missing parameter throws.
        return "true".equalsIgnoreCase(getValueAsString(key));
    }

    public boolean parameterExists(String key) {
        // Checks the raw parameter, so an AvpValue counts as present even when the value it holds
        // is null.
        return key != null && getParameter(key) != null;
    }

    public void setValue(String key, Object value) {
        // The boolean from addParameter is dropped here.
        addParameter(key, value);
    }

    public Object removeValue(String key) {
        return removeParameter(key);
    }

    public MapEvent getParameterMapEvent() {
        return event;
    }
}
