/*
 * Defines a mandatory element of a responded marker, a length and a sequence attribute, read from
 * input and written by encode in that map order, with the sequence linked to the length before
 * storage.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferResponseLength;
import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferResponseRequestResponded;
import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferResponseSequence;

public class GTPDataRecordTransferRequestRespondedTLVIE extends AbstractGTPInformationElement {
	public static final String IE_NAME ="GTPPacketTransferRecord";
	public static final int IE_VALUE = 0xFD;
	@Override
	public void init() {
		// The map keys, not IE_NAME, are the names getAttributeByAttributeName looks up, such as
		// GTPPacketTransferResponseSequence.
		attributeMap.put("GTPPacketTransferResponseRequestResponded", new GTPPacketTransferResponseRequestResponded());
		GTPPacketTransferResponseLength dataPacketTransferResponseSeqLength = new GTPPacketTransferResponseLength();
		attributeMap.put("GTPPacketTransferResponseLength", dataPacketTransferResponseSeqLength);
		GTPPacketTransferResponseSequence sequenceNumsResponded = new GTPPacketTransferResponseSequence();
		sequenceNumsResponded.setDependentAttribute(dataPacketTransferResponseSeqLength);
		attributeMap.put("GTPPacketTransferResponseSequence", sequenceNumsResponded);		
	}
	@Override
	public boolean isMandatory() {
		return true;
	}
}
