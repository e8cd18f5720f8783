/*
 * Handles EAP-Message, RADIUS type 79, by reading the attribute's payload as a string: validate
 * requires at least MIN_LENGTH characters, and readValue returns that string.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class EAPMessage implements RadiusAttribute {
	public static final byte TYPE=79;
	public static final String NAME="EAP-Message";
	public static final int DATATYPE=3;
	private static final int MIN_LENGTH=0x01;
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
		// Length 0 is the only rejected case because MIN_LENGTH is 1.
		if(length>=MIN_LENGTH) {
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
