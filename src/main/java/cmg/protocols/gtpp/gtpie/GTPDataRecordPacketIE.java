/*
 * Defines a mandatory element whose type, length and record attributes are parsed and encoded in
 * the order they are put into the map, the record being linked to the length attribute created
 * just before it.
 */
package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferDataRecordIE;
import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferLength;
import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferRecord;

public class GTPDataRecordPacketIE  extends AbstractGTPInformationElement {
	public static final String IE_NAME ="GTPPacketTransferRecord";
	@Override
	public void init() {
		attributeMap.put("GTPPacketTransferDataRecordIE", new GTPPacketTransferDataRecordIE());
		
		GTPPacketTransferLength dataPacketTransferLength = new GTPPacketTransferLength();
		attributeMap.put("GTPPacketTransferLength", dataPacketTransferLength);

		GTPPacketTransferRecord dataTransferRecord = new GTPPacketTransferRecord();
		dataTransferRecord.setDependentAttribute(dataPacketTransferLength);
		attributeMap.put("GTPPacketTransferRecord", dataTransferRecord);		
	}
	@Override
	public boolean isMandatory() {
		// True is passed down to every attribute's populateValue call.
		return true;
	}
	
}
