/*
 * Describes Called-Station-Id, type 30, as a string attribute. validate rejects only an empty
 * value, and readValue returns the string form as is, matching DATATYPE 3.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class CalledStationId implements RadiusAttribute {

	public static final byte TYPE = 30;
	public static final String NAME = "Called-Station-Id";
	public static final int DATATYPE = 3;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public byte getType() {
		return TYPE;
	}

	@Override
	public boolean validate(RadiusPacketAttr Att) {
		String val = Att.getStringValue();
		// An empty string fails, and any string of one character or more passes, whatever its
		// length.
		if (val.length() >= 1)
			return true;

		return false;
	}
        
        @Override
        public Object readValue(RadiusPacketAttr Att){
            String val = Att.getStringValue();
            return val;
        }

        @Override
        public int getDataType() {
            return DATATYPE;
        }
}
