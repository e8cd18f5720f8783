/*
 * Handles Login-IP-Host, RADIUS type 14, whose value readValue returns through
 * getIpAddressAsString; validate accepts every input.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class LoginIPHost implements RadiusAttribute {
	public static final byte TYPE=14;
	public static final String NAME="Login-IP-Host";
	/**
	 * Shares code 4 with FramedIPAddress and FramedIPNetmask, which read through the same
	 * accessor.
	 */
	public static final int DATATYPE=4;
	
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
		return true; /* TODO: Validate IP */
	}
	
	@Override
	public Object readValue(RadiusPacketAttr attributeValue) {
		return attributeValue.getIpAddressAsString();
	}
	
	@Override
	public int getDataType() {
		return DATATYPE;
	}

}
