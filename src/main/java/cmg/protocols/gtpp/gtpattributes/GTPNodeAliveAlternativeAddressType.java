/*
 * One-byte type field for the alternative node address, always encoded as the node address IE
 * value whatever the map holds.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public class GTPNodeAliveAlternativeAddressType extends  GTPBaseAttribute {
    public static final String ATTRIBUTE_NAME = "GTPNodeAliveAlternativeAddressIE";
    public static final int Length =  1;
    public GTPNodeAliveAlternativeAddressType() {
	super(ATTRIBUTE_NAME, Length);
    }

    @Override
    public void validate() throws GTPValidationException {
	
    }
    
    @Override
    public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
    	// Writes 251 as a single byte, the same type GTPNodeAliveIE writes, so both address IEs
    	// carry one type code.
    	value = GTPUtil.convertIntToByteArray(GTPConstants.GTPNodeAliveNodeAddressIE_Value, getMaxLength());
		return value.length;
    }

}
