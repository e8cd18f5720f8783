/*
 * Reads the result of a GTP' data record transfer response from incoming information elements. The
 * constructor sets up an empty header and a response packet. The two getters look up an element by
 * key in that packet's incoming elements, then read a named attribute from it. Both getters assume
 * the packet already holds the matching element.
 */
package cmg.protocols.gtpp.responses;

import cmg.protocols.gtpp.gtpattributes.GTPAttribute;
import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferResponseSequence;
import cmg.protocols.gtpp.gtpie.AbstractGTPInformationElement;
import cmg.protocols.gtpp.gtpie.GTPPIEKey;
import cmg.protocols.gtpp.packets.GTPDataRecordTransferResponsePacket;
import cmg.protocols.gtpp.packets.GTPHeaderPacket;
import cmg.protocols.gtpp.requests.AbstractGTPSignallingMessage;

import java.util.List;
import java.util.logging.Logger;

/**
 * A signalling message whose name, passed to the parent, is the simple class name.
 */
public class GTPDataRecordTransferResponse extends AbstractGTPSignallingMessage {
	public GTPDataRecordTransferResponse(Logger logger) {
		super(GTPDataRecordTransferResponse.class.getSimpleName(), logger);
		this.header = new GTPHeaderPacket();
		this.packet = new GTPDataRecordTransferResponsePacket();
	}

	public int getCauseValue() {
		// Cause IE (type 1)
		GTPPIEKey gtppieKey = new GTPPIEKey(1, false);
		AbstractGTPInformationElement causeIE = this.packet.getIncomingInformationElementByType(gtppieKey);
		// Reads the cause through the element's attribute named
		// GTPPacketTransferResponseCauseValue, as an int.
		GTPAttribute causeValueAttribute = causeIE.getAttributeByAttributeName("GTPPacketTransferResponseCauseValue");
		return causeValueAttribute.getIntValue();
	}

	public List<Integer> getSequenceNumbers() {
		// Requests Responded IE (type 253)
		GTPPIEKey gtppieKey = new GTPPIEKey(253, false);
		AbstractGTPInformationElement informationElement = this.packet.getIncomingInformationElementByType(gtppieKey);
		// The cast requires that the attribute stored under this name is a
		// GTPPacketTransferResponseSequence; any other type throws ClassCastException.
		GTPPacketTransferResponseSequence attribute = (GTPPacketTransferResponseSequence) informationElement
				.getAttributeByAttributeName("GTPPacketTransferResponseSequence");
		// The list comes from the attribute as it is, so its order and contents are whatever the
		// attribute holds.
		return attribute.getSeqNumbersResponded();
	}
}
