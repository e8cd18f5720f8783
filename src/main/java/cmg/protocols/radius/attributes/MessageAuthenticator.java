/*
 * Describes Message-Authenticator, RADIUS type 80, read as a string: validate demands a length of
 * exactly LENGTH, and readValue returns the string unchanged.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class MessageAuthenticator implements RadiusAttribute {
	public static final byte TYPE=80;
	public static final String NAME="Message-Authenticator";
	public static final int DATATYPE=3;
	private static final int LENGTH=16;
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public byte getType() {
		return TYPE;
	}

	@Override
	public boolean validate(RadiusPacketAttr attributeValue) {
		String value=attributeValue.getStringValue();
		int length=value.length();
		// This is equality, not a minimum, so only a length of 16 passes and a 15- or 17-character
		// value fails.
		if(length==LENGTH) {
			return true;
		}
		return false;
	}

	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		return attributeValue.getStringValue();
	}

	@Override
	public int getDataType() {
		return DATATYPE;
	}
	
}
