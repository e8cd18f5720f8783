/*
 * Defines an optional private extension element from a type, a length and a value attribute linked
 * to that length, parsed from bytes and encoded in map order.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPrivateIELength;
import cmg.protocols.gtpp.gtpattributes.GTPPrivateIEType;
import cmg.protocols.gtpp.gtpattributes.GTPPrivateIEValue;

public class GTPPrivateExtensionIE extends AbstractGTPInformationElement {
	public static final int IE_Value = 255;
	public static final String IE_NAME = "GTPPrivateExtension";
	@Override
	protected void init() {
		attributeMap.put("GTPPrivateIEType", new GTPPrivateIEType());
		GTPPrivateIELength gtpPrivateIELength = new GTPPrivateIELength();		
		GTPPrivateIEValue gtpPrivateIEValue = new GTPPrivateIEValue();
		gtpPrivateIEValue.setDependentAttribute(gtpPrivateIELength);
		// Put after the type and before the value, so the length is consumed before the value
		// during parsing.
		attributeMap.put("GTPPrivateIELength",gtpPrivateIELength);
		attributeMap.put("GTPPrivateIEValue", gtpPrivateIEValue);		
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

}
