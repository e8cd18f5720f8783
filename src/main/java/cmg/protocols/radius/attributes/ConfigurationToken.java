/*
 * Describes the RADIUS Configuration-Token attribute, type 78, read as a string: validate compares
 * the string's length with MIN_LENGTH, and readValue returns the same string unchanged.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class ConfigurationToken implements RadiusAttribute {
	public static final byte TYPE=78;
	public static final String NAME="Configuration-Token";
	public static final int DATATYPE=3;
	/**
	 * One character is the minimum, so only the empty string is rejected.
	 */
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
