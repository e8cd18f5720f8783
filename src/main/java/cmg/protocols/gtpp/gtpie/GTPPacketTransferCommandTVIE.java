package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferCommandIE;
import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferCommand;

/**
 * Packet Transfer Command IE (type 126) of a data record transfer request: one command byte, 1 to send and 2 to send a possibly duplicated packet.
 */
public class GTPPacketTransferCommandTVIE extends AbstractGTPInformationElement {

	public static final String IE_NAME = "GTPPacketTransferCommand";

	@Override
	protected void init() {
		// The type byte comes first, then the value, in wire order.
		attributeMap.put("GTPPacketTransferCommandIE", new GTPPacketTransferCommandIE());
		attributeMap.put("GTPPacketTransferCommand", new GTPPacketTransferCommand());
	}

	@Override
	public boolean isMandatory() {
		return true;
	}
}
