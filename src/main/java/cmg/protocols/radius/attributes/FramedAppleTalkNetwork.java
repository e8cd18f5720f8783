/*
 * Handles Framed-AppleTalk-Network, RADIUS type 38, read as an int: validate accepts values from
 * MIN_RANGE to MAX_RANGE inclusive, and readValue returns the same int boxed.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class FramedAppleTalkNetwork implements RadiusAttribute {
	public static final byte TYPE=38;
	public static final String NAME="Framed-AppleTalk-Network";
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
		int value=attributeValue.getIntValue();
		// The bounds span an unsigned 16-bit number, so 70000 fails and 0 passes.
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
