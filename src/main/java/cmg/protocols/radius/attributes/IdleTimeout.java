/*
 * Describes Idle-Timeout, RADIUS type 28, read as an int: validate places no limit on the value,
 * and readValue returns it as an Integer.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class IdleTimeout implements RadiusAttribute {
	public static final byte TYPE=28;
	public static final String NAME="Idle-Timeout";
	public static final int DATATYPE=1;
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
		// Zero and negative numbers are accepted like any other value.
		return true;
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
