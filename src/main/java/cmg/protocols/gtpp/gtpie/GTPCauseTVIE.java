package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferResponseCauseIE;
import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferResponseCauseValue;

/**
 * Cause IE (type 1) of a data record transfer response: one cause value byte.
 */
public class GTPCauseTVIE extends AbstractGTPInformationElement {

	public static final String IE_NAME = "GTPCause";

	@Override
	protected void init() {
		// The type byte comes first, then the value, in wire order.
		attributeMap.put("GTPPacketTransferResponseCauseIE", new GTPPacketTransferResponseCauseIE());
		attributeMap.put("GTPPacketTransferResponseCauseValue", new GTPPacketTransferResponseCauseValue());
	}

	@Override
	public boolean isMandatory() {
		return true;
	}
}
