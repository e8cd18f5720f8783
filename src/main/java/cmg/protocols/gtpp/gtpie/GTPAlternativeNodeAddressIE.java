/*
 * Builds an optional element from a type, a length and an address value attribute, kept in
 * insertion order so populateValues consumes them from the input and encode concatenates their
 * bytes in that same sequence.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPNodeAliveAlternativeAddressLength;
import cmg.protocols.gtpp.gtpattributes.GTPNodeAliveAlternativeAddressType;
import cmg.protocols.gtpp.gtpattributes.GTPNodeAliveAlternativeAddressValue;

public class GTPAlternativeNodeAddressIE extends AbstractGTPInformationElement {
	public static final int IE_Value = 251;
	public static final String IE_NAME = "GTPAlternativeNodeAddress";
	@Override
	protected void init() {
		attributeMap.put("GTPNodeAliveAlternativeAddressIE", new GTPNodeAliveAlternativeAddressType());
		GTPNodeAliveAlternativeAddressLength gtpNodeAliveAlternativeAddressLength = new GTPNodeAliveAlternativeAddressLength();
		GTPNodeAliveAlternativeAddressValue gtpNodeAliveAlternativeAddressValue = new GTPNodeAliveAlternativeAddressValue();
		gtpNodeAliveAlternativeAddressValue.setDependentAttribute(gtpNodeAliveAlternativeAddressLength);
		// The length goes into the map before the value it was linked to, so it is read first.
		attributeMap.put("GTPNodeAliveAlternativeAddressLength", gtpNodeAliveAlternativeAddressLength);
		attributeMap.put("GTPAlternativeNodeAddress", gtpNodeAliveAlternativeAddressValue);

	}

	@Override
	public boolean isMandatory() {
		return false;
	}
}
