package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPValidationException;

/**
 * Two-byte length of the sequence numbers in the Requests Responded IE; the sequence attribute takes its size from it.
 */
public class GTPPacketTransferResponseLength extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPPacketTransferResponseLength";

	public GTPPacketTransferResponseLength() {
		super(ATTRIBUTE_NAME, GTPConstants.GTPPacketTransferResponselength_Length);
	}

	public void validate() throws GTPValidationException {
	}
}
