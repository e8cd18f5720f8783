/*
 * Two-byte length field for the node address; it never reads the map, so its bytes come from
 * setValue or the byte form of populateValue.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public class GTPNodeAliveLength extends GTPBaseAttribute{
    public static final String ATTRIBUTE_NAME = "GTPIPADDRESSLENGTH";
    
    
    public GTPNodeAliveLength() {	
	super(ATTRIBUTE_NAME, 2);	
    }

    @Override
    public void validate() throws GTPValidationException {
	
    }
    
    @Override
    public int populateValue(Map<String,Object> input, boolean isMandatoryIE) throws GTPValidationException {
	// Reports two bytes whether or not a value is set.
	return getMaxLength();
    }
}
