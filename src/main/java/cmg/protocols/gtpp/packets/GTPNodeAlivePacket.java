package cmg.protocols.gtpp.packets;

import cmg.protocols.gtpp.gtpie.GTPAlternativeNodeAddressIE;
import cmg.protocols.gtpp.gtpie.GTPNodeAddressIE;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.gtpie.GTPPrivateExtensionIE;

/**
 * Body of a node alive request: the sender's Node Address IE and an optional alternative one.
 */
public class GTPNodeAlivePacket extends GTPPacketBase {

	@Override
	protected void init() {
		// Insertion order is wire order.
		informationElementContainer.put(new GTPPIEKey(251, false), new GTPNodeAddressIE());
		informationElementContainer.put(new GTPPIEKey(251, true), new GTPAlternativeNodeAddressIE());
		informationElementContainer.put(new GTPPIEKey(255, false), new GTPPrivateExtensionIE());
	}
}
