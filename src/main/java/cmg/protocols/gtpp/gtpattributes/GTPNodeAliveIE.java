/*
 * One-byte type field for the node address IE, always set to the node address IE value.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public class GTPNodeAliveIE extends GTPBaseAttribute {
    public static final String ATTRIBUTE_NAME = "GTPNodeAddressIE";

    public GTPNodeAliveIE() {
	super(ATTRIBUTE_NAME, 1);
    }

    @Override
    public void validate() throws GTPValidationException {
	// TODO discuss with team
	
    }
    
    @Override
	public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
		// The map is ignored; the result is the single byte 251 and a count of 1.
		value = GTPUtil.convertIntToByteArray(GTPConstants.GTPNodeAliveNodeAddressIE_Value, getMaxLength());
		return value.length;
	}

}
