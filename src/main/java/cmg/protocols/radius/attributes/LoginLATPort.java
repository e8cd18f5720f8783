/*
 * Describes Login-LAT-Port, RADIUS type 63, read as a string; unlike the other LAT classes here,
 * validate accepts every value, the empty string included.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class LoginLATPort implements RadiusAttribute {
	public static final byte TYPE=63;
	public static final String NAME="Login-LAT-Port";
	public static final int DATATYPE=3;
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
		return true;
	}
	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		// Returns getStringValue unchanged.
		return attributeValue.getStringValue();
	}
	@Override
	public int getDataType() {
		return DATATYPE;
	}
}
