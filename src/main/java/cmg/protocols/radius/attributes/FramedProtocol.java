/*
 * Handles Framed-Protocol, RADIUS type 7, as an int read through getIntValue; validate returns
 * true for any value.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class FramedProtocol implements RadiusAttribute {
	public static final byte TYPE=7;
	public static final String NAME="Framed-Protocol";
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
		
		return true;
	}
	
	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		// The int is autoboxed into an Integer to fit the Object return type.
		return attributeValue.getIntValue();
	}
	
	@Override
	public int getDataType() {
		return DATATYPE;
	}

}
