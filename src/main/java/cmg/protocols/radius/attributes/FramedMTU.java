/*
 * Models Framed-MTU, RADIUS type 12, as an integer: validate bounds it by MIN_RANGE and MAX_RANGE,
 * and readValue returns the int boxed.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class FramedMTU implements RadiusAttribute {
	public static final byte TYPE=12;
	public static final String NAME="Framed-MTU";
	public static final int DATATYPE=1;
	/**
	 * The floor is 64 rather than 0, so small values are refused.
	 */
	public static final int MIN_RANGE = 64;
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
		int value=attributeValue.getIntValue();
		// The bounds are inclusive, so 64 and 1500 pass, while 63 and 65536 return false.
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
