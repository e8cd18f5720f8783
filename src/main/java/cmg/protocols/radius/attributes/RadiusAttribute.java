package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**
 * A standard RADIUS attribute: its name and type code, how a received value is checked and read,
 * and its data type.
 */
public interface RadiusAttribute {

	String getName();

	byte getType();

	boolean validate(RadiusPacketAttr attributeValue);

	Object readValue(RadiusPacketAttr attributeValue);

	int getDataType();
}
