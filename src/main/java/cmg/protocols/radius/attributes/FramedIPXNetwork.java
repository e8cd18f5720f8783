/*
 * Describes Framed-IPX-Network, RADIUS type 23, read as an int: validate accepts every value, and
 * readValue returns getIntValue boxed as an Integer.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class FramedIPXNetwork implements RadiusAttribute {
	public static final byte TYPE=23;
	public static final String NAME="Framed-IPX-Network";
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
		// Any int, negative ones included, is returned as is.
		return attributeValue.getIntValue();
	}
	
	@Override
	public int getDataType() {
		return DATATYPE;
	}

}
