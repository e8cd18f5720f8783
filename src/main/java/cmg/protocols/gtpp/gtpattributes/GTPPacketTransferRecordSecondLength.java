/*
 * Holds the length field of one data record as a GTP' attribute sized by GTPConstants, and accepts
 * any value on validation.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPValidationException;

/**
 * Two-byte length of one data record.
 */
public class GTPPacketTransferRecordSecondLength extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPPacketTransferRecordSecondLength";

	public GTPPacketTransferRecordSecondLength() {
		super(ATTRIBUTE_NAME, GTPConstants.GTPPacketTransferRecordSecondLength_Length);
	}

	/**
	 * Nothing is checked here, so any length read into this attribute passes.
	 */
	public void validate() throws GTPValidationException {
	}
}
