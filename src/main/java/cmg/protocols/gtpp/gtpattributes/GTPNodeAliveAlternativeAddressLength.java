/*
 * Two-byte length field for the alternative node address; it never reads the map and leaves its
 * bytes for another attribute to set.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public class GTPNodeAliveAlternativeAddressLength  extends GTPBaseAttribute {
    public static final String ATTRIBUTE_NAME = "GTPNodeAliveAlternativeAddressLength";
    public static final int Length =  2;

    public GTPNodeAliveAlternativeAddressLength() {
	super(ATTRIBUTE_NAME, Length);	
    }

    @Override
    public void validate() throws GTPValidationException {
	
    }
    
    @Override
    public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
    	
	// Reports two bytes without touching value, which stays as it was until setValue is called.
	return getMaxLength();
    }
}
