/*
 * Defines an optional address element as type, length and value attributes; populateValues reads
 * them in this map order, each from the bytes the previous ones left unread, and encode joins
 * their bytes the same way.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPAddressOfRecommendedNodeLength;
import cmg.protocols.gtpp.gtpattributes.GTPPAddressOfRecommendedNodeType;
import cmg.protocols.gtpp.gtpattributes.GTPPAddressOfRecommendedNodeValue;

public class GTPPAddressOfRecommendedNodeIE extends AbstractGTPInformationElement{
	public static final String IE_NAME = "GTPPAddressOfRecommendedNodeIE";
	public static final int IE_Value = 0xFE;
	@Override
	protected void init() {
		attributeMap.put("GTPPRedirectAddressOfRecommendedNodeType",new GTPPAddressOfRecommendedNodeType());
		GTPPAddressOfRecommendedNodeLength addressLength = new GTPPAddressOfRecommendedNodeLength();
		attributeMap.put("GTPPRedirectAddressOfRecommendedNodeLength", addressLength);
		GTPPAddressOfRecommendedNodeValue addressValue = new GTPPAddressOfRecommendedNodeValue();
		addressValue.setDependentAttribute(addressLength);
		attributeMap.put("GTPPRedirectAddressOfRecommendedNodeValue", addressValue);		
	}
	
	@Override
	public boolean isMandatory() {
		// False reaches each attribute's populateValue, both for byte and for map input.
		return false;
	}
}
