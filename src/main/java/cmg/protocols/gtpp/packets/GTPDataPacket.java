package cmg.protocols.gtpp.packets;

import cmg.protocols.gtpp.gtpie.GTPDataRecordPacketIE;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.gtpie.GTPPacketTransferCommandTVIE;
import cmg.protocols.gtpp.gtpie.GTPPrivateExtensionIE;

/**
 * Body of a data record transfer request: the Packet Transfer Command IE, the Data Record Packet IE and an optional Private Extension IE.
 */
public class GTPDataPacket extends GTPPacketBase {

	@Override
	protected void init() {
		// Insertion order is wire order.
		informationElementContainer.put(new GTPPIEKey(126, false), new GTPPacketTransferCommandTVIE());
		informationElementContainer.put(new GTPPIEKey(252, false), new GTPDataRecordPacketIE());
		informationElementContainer.put(new GTPPIEKey(255, false), new GTPPrivateExtensionIE());
	}
}
