/*
 * Defines an optional alternative address element from a type, a length and a value attribute;
 * insertion order fixes the parse and encode order, and the value is linked to the length
 * attribute before it is stored.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPAlternativeAddressOfRecommendedNodeLength;
import cmg.protocols.gtpp.gtpattributes.GTPPAlternativeAddressOfRecommendedNodeType;
import cmg.protocols.gtpp.gtpattributes.GTPPAlternativeAddressOfRecommendedNodeValue;

public class GTPPAlternativeAddressOfRecommendedNodeIE  extends AbstractGTPInformationElement{
	public static final String IE_NAME = "GTPPAlternativeAddressOfRecommendedNodeIE";
	public static final int IE_Value = 0xFE;
	@Override
	protected void init() {
		attributeMap.put("GTPPAlternativeAddressOfRecommendedNodeType",new GTPPAlternativeAddressOfRecommendedNodeType());
		GTPPAlternativeAddressOfRecommendedNodeLength addressLength = new GTPPAlternativeAddressOfRecommendedNodeLength();
		attributeMap.put("GTPPAlternativeAddressOfRecommendedNodeLength", addressLength);
		GTPPAlternativeAddressOfRecommendedNodeValue addressValue = new GTPPAlternativeAddressOfRecommendedNodeValue();
		addressValue.setDependentAttribute(addressLength);
		attributeMap.put("GTPPAlternativeAddressOfRecommendedNodeValue", addressValue);		
	}
	
	@Override
	public boolean isMandatory() {
		// This flag goes to every attribute's populateValue; a GTPValidationException during map
		// parsing marks the element unpopulated and returns 0.
		return false;
	}
}
