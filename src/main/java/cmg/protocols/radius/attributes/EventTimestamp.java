/*
 * Describes Event-Timestamp, RADIUS type 55, whose value is read as an int through getIntValue and
 * returned boxed as an Integer.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class EventTimestamp implements RadiusAttribute {
	public static final byte TYPE=55;
	public static final String NAME="Event-Timestamp";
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
		// Every value passes, since no range is checked here.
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
