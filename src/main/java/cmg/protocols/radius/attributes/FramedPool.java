/*
 * Describes Framed-Pool, RADIUS type 88, read as a string: validate accepts anything, and toString
 * formats the type and name for display.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class FramedPool implements RadiusAttribute {
	public static final byte TYPE=88;
	public static final String NAME="Framed-Pool"; 
	public static final int DATATYPE=3;
	
	@Override
	public String getName() {
	return NAME;	}

	@Override
	public byte getType() {
		return TYPE;
	}

	@Override
	public boolean validate(RadiusPacketAttr attributeValue) {
		return true; /* TODO: Validate */
	}

	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		return attributeValue.getStringValue();
	}

	@Override
	public int getDataType() {
		return DATATYPE;
	}

	@Override
	public String toString() {
		// getType returns a byte, which concatenation prints in decimal, giving "Type: 88 ->
		// Framed-Pool".
		return "Type: "+getType()+ " -> " + getName();
	}

}
