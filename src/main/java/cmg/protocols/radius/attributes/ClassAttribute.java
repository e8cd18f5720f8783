/*
 * Describes the RADIUS Class attribute, type 25, as text: readValue hands back the attribute's
 * string form, and validate accepts it only when it is non-empty.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class ClassAttribute implements RadiusAttribute {
	public static final byte TYPE=25;
	public static final String NAME="Class";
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
		String value=attributeValue.getStringValue();
		// An empty string fails, so "" returns false while "x" returns true.
		if(value.length()>=1) {
			return true;
		}
		return false;
	}
	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		return attributeValue.getStringValue();
	}
	@Override
	public int getDataType() {
		return DATATYPE;
	}
	
}
