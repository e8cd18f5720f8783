package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.util.ByteEncoding;

/**
 * Text property whose value is stored encoded through ByteEncoding.
 */
public class TextEditorProperty extends Property {

    /**
     * Stores the start value as plain text. Only serialize and deserialize go through
     * ByteEncoding.
     */
    public TextEditorProperty(Profile profile, String startValue) {
	super(profile, startValue, false);
    }

    /**
     * Encode bytes to a HexString. Delegates to ByteEncoding.toHexString.
     * 
     * @param rawbytes
     *            byte to encode
     * @return A String containing the bytes with HexEncoding
     */
    public static String toHexString(byte[] rawbytes) {
	return ByteEncoding.toHexString(rawbytes);
    }

    /**
     * Decode a hex encoded bytestring. Delegates to
     * ByteEncoding.fromHexString.
     * 
     * @param hex
     *            Encoded string
     * @return byte array that can be transformed to text
     */
    public static byte[] fromHexString(String hex) {
	return ByteEncoding.fromHexString(hex);
    }

    /**
     * Delegates to ByteEncoding.decodeValueAsString.
     */
    @Deprecated
    public static String decodeValueAsString(String input) {
	return ByteEncoding.decodeValueAsString(input);
    }

    /**
     * Delegates to ByteEncoding.encodeValueAsString.
     */
    @Deprecated
    public static String encodeValueAsString(String input) {
	return ByteEncoding.encodeValueAsString(input);
    }

    @Override
    public void deserialize(String text) throws SetPropertyValueException {
	try {
	    setValueAsString(ByteEncoding.decodeValueAsString(text));
	}

	catch (IllegalArgumentException e) {
	    throw new SetPropertyValueException("Unable to decode the string :'"
		    + text + "' " + e.getMessage() + "\nThe default value " + getValueAsString()
		    + " will be used.");
	}
    }

    @Override
    public String serialize() {
	return ByteEncoding.encodeValueAsString(getValueAsString());
    }

    private static final long serialVersionUID = 7623344489641600477L;

}
