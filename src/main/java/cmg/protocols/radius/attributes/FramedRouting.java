/*
 * Models Framed-Routing, RADIUS type 10, as an int that must equal one of the four named routing
 * constants; readValue returns the int from getIntValue, boxed.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class FramedRouting implements RadiusAttribute {
	public static final byte TYPE=10;
	public static final String NAME="Framed-Routing";
	public static final int DATATYPE=1;
	/**
	 * The constants cover 0 through 3 with no gaps.
	 */
	public static final int NONE=0x00;
	public static final int SEND_ROUTING_PACKETS=0x01;
	public static final int LISTEN_ROUTING_PACKETS=0x02;
	public static final int SEND_AND_LISTEN=0x03;
	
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
		// Each allowed value is listed explicitly, so 3 passes while 4 or -1 return false, and a
		// new constant also needs its own clause here.
		if(value==NONE || value==SEND_ROUTING_PACKETS || value==LISTEN_ROUTING_PACKETS || value==SEND_AND_LISTEN ) {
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
