/*
 * Two-byte length of the recommended node address, accepted only when it is 4 or 16.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPValidationException;

public class GTPPAddressOfRecommendedNodeLength extends GTPBaseAttribute {
    public static final String ATTRIBUTE_NAME = "GTPPRedirectAddressOfRecommendedNodeLength";
    private static final int maxlen = 2;
    
    public GTPPAddressOfRecommendedNodeLength() {	
	super(ATTRIBUTE_NAME, maxlen);
    }

    @Override
    public void validate() throws GTPValidationException {
	
	// E.g. {0x00, 0x10} reads as 16 and passes, while {0x00, 0x05} raises the optional IE
	// incorrect cause.
	int length = getIntValue();
	if(!(length == GTPConstants.GTPIPV4Length || length == GTPConstants.GTPIPV6Length)){
	    
	    throw new GTPValidationException("Address length not compatible", GTPConstants.GTPCauseCode_OptionalIEIncorrect_Desc);
	}
    }
}
