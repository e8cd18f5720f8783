package cmg.protocols.radius.attributes;

import cmg.protocols.radius.RadiusPacketAttr;

public final class ARAPZoneAccess implements RadiusAttribute {

    public static final byte TYPE = 72;
    public static final String NAME = "ARAP-Zone-Access";
    public static final int DATATYPE = 1;
    
    /**
     * Accepted zone access modes are 1, 2 and 4.
     */
    public final static int DEFAULT_ZONE = 1;
    
    public final static int USE_ZONE_FILTER_INCLUSIVELY = 2;
    public final static int USE_ZONE_FILTER_EXCLUSIVELY = 4;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public byte getType() {
        return TYPE;
    }
    /**
     * Only DEFAULT_ZONE, USE_ZONE_FILTER_INCLUSIVELY and USE_ZONE_FILTER_EXCLUSIVELY pass, so 0 or
     * 3 fail. A new mode constant must also be added to this check.
     */
    @Override
    public boolean validate(RadiusPacketAttr Att) {
        int val = Att.getIntValue();
        if ((val != DEFAULT_ZONE) && (val != USE_ZONE_FILTER_INCLUSIVELY) &&
                (val != USE_ZONE_FILTER_EXCLUSIVELY))
            return false;
 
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
