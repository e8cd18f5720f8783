/*
 * Models Connect-Info, RADIUS attribute type 77, as a string value: validate accepts any string of
 * at least MIN_LENGTH characters, and readValue returns the raw string.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class ConnectInfo implements RadiusAttribute {
	public static final byte TYPE=77;
	public static final String NAME="Connect-Info";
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
		// With MIN_LENGTH of 1, a length of 0 falls through to false, while "9600" (length 4)
		// passes.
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
