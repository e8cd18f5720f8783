package cmg.protocols.gtpp.gtpie;

import cmg.protocols.gtpp.gtpattributes.GTPPacketTransferResponseCauseIE;
import cmg.protocols.gtpp.gtpattributes.GTPPRedirectionCauseCodeValue;

/**
 * Cause IE (type 1) of a redirection request: one redirection cause byte.
 */
public class GTPRedirectionCauseTVIE extends AbstractGTPInformationElement {

	public static final String IE_NAME = "GTPPRedirectionCause";

	@Override
	protected void init() {
		// The type byte comes first, then the value, in wire order.
		attributeMap.put("GTPPacketTransferResponseCauseIE", new GTPPacketTransferResponseCauseIE());
		attributeMap.put("GTPPCauseCodeValue", new GTPPRedirectionCauseCodeValue());
	}

	@Override
	public boolean isMandatory() {
		return true;
	}
}
