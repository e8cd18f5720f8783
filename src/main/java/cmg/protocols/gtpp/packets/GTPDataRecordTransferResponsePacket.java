package cmg.protocols.gtpp.packets;

import cmg.protocols.gtpp.gtpie.GTPCauseTVIE;
import cmg.protocols.gtpp.gtpie.GTPDataRecordTransferRequestRespondedTLVIE;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.gtpie.GTPPrivateExtensionIE;

/**
 * Body of a data record transfer response: the Cause IE and the Requests Responded IE with the sequence numbers answered.
 */
public class GTPDataRecordTransferResponsePacket extends GTPPacketBase {

	@Override
	protected void init() {
		// Insertion order is wire order.
		informationElementContainer.put(new GTPPIEKey(1, false), new GTPCauseTVIE());
		informationElementContainer.put(new GTPPIEKey(253, false), new GTPDataRecordTransferRequestRespondedTLVIE());
		informationElementContainer.put(new GTPPIEKey(255, false), new GTPPrivateExtensionIE());
	}
}
