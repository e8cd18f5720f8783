package cmg.protocols.gtpp.packets;

import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.gtpie.GTPPrivateExtensionIE;
import cmg.protocols.gtpp.gtpie.GTPRecoveryIE;

/**
 * Body of an echo response: the Recovery IE.
 */
public class GTPEchoPacket extends GTPPacketBase {

	@Override
	protected void init() {
		// Insertion order is wire order.
		informationElementContainer.put(new GTPPIEKey(14, false), new GTPRecoveryIE());
		informationElementContainer.put(new GTPPIEKey(255, false), new GTPPrivateExtensionIE());
	}
}
