/*
 * Defines a mandatory address element as a type attribute, a length and an IP address attribute
 * linked to that length, parsed and encoded in this insertion order.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPNodeAliveIE;
import cmg.protocols.gtpp.gtpattributes.GTPNodeAliveIPAddress;
import cmg.protocols.gtpp.gtpattributes.GTPNodeAliveLength;

public class GTPNodeAddressIE extends AbstractGTPInformationElement{
	public static final String IE_NAME = "GTPNodeAddress";
	@Override
	public void init() {
			attributeMap.put("GTPNodeAddressIE",new GTPNodeAliveIE());		
			GTPNodeAliveLength nodeAliveLength = new GTPNodeAliveLength();
			// Callers fetching this length by name must use GTPIPADDRESSLENGTH.
			attributeMap.put("GTPIPADDRESSLENGTH", nodeAliveLength);
			GTPNodeAliveIPAddress nodeAliveIPAddress = new GTPNodeAliveIPAddress();
			nodeAliveIPAddress.setDependentAttribute(nodeAliveLength);
			attributeMap.put("GTPNodeAddress",nodeAliveIPAddress);		
	}
	@Override
	public boolean isMandatory() {
		return true;
	}

}
