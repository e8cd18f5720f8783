/*
 * Models Login-TCP-Port, RADIUS type 16, as an int: validate keeps it within MIN_RANGE..MAX_RANGE,
 * and readValue returns it as an Integer.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class LoginTCPPort implements RadiusAttribute {
	public static final byte TYPE=16;
	public static final String NAME="Login-TCP-Port";
	public static final int DATATYPE=1;
	public static final int MIN_RANGE = 0;
	public static final int MAX_RANGE = 65535;
	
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
		int value = attributeValue.getIntValue();
		// The range is inclusive and matches the 16-bit port space, so 0 and 65535 pass while
		// 65536 and -1 fail.
		if(value>=MIN_RANGE && value<=MAX_RANGE) {
			return true;
		}
		return false;
	}
	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		return attributeValue.getIntValue();
	}
	@Override
	public int getDataType() {
		return DATATYPE;
	}

}
