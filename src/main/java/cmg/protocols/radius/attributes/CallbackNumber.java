/*
 * Describes Callback-Number, type 19, as a string attribute. validate rejects only an empty value,
 * and readValue returns getStringValue unchanged, consistent with DATATYPE 3.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class CallbackNumber implements RadiusAttribute {

	public static final byte TYPE = 19;
	public static final String NAME = "Callback-Number";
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
		// A length of 0 fails, and one character or more passes, since no upper bound is checked.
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
