/*
 * Describes Login-Service, RADIUS type 15, as an int chosen from the SERVICE_ constants: validate
 * accepts only those codes, and readValue returns the int boxed.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class LoginService implements RadiusAttribute {
	public static final byte TYPE=15;
	public static final String NAME="Login-Service";
	public static final int DATATYPE=1;
	public static final int SERVICE_TELNET = 0;
	public static final int SERVICE_RLOGIN = 1;
	public static final int SERVICE_TCP_CLEAR = 2;
	public static final int SERVICE_PORT_MASTER = 3;
	public static final int SERVICE_LAT = 4;
	public static final int SERVICE_X25_PAD = 5;
	public static final int SERVICE_X25_T3POS = 6;
	/**
	 * Code 7 has no constant, so the accepted set has a gap between SERVICE_X25_T3POS and
	 * SERVICE_CLEAR_QUIET.
	 */
	public static final int SERVICE_CLEAR_QUIET = 8;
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
		// A range test covers 0 through 6 and a separate equality admits 8, so 5 and 8 pass while
		// 7 and 9 return false.
		if( (value>=SERVICE_TELNET && value<=SERVICE_X25_T3POS) || value==SERVICE_CLEAR_QUIET) {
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
