/*
 * Describes Acct-Delay-Time, type 41, as an integer attribute with no validation. readValue
 * returns getIntValue boxed as an Integer, matching DATATYPE 1.
 */
package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

/**
 * Acct delay time.
 */
public final class AcctDelayTime implements RadiusAttribute {
    
    public static final byte TYPE = 41;
    public static final String NAME = "Acct-Delay-Time";
    public static final int DATATYPE = 1;
    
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
		// Every integer passes, zero included, because no bound or format is checked.
		return true;
	}
        
        @Override
        public Object readValue(RadiusPacketAttr Att){
            int val = Att.getIntValue();
            return val;
        }
        @Override
        public int getDataType() {
            return DATATYPE;
        }
    
}
