package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Type byte (253) of the Requests Responded IE of a data record transfer response.
 */
public class GTPPacketTransferResponseRequestResponded extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPPacketTransferResponseRequestResponded";

	private static final int REQUESTS_RESPONDED_IE_VALUE = 0xFD;

	public GTPPacketTransferResponseRequestResponded() {
		super(ATTRIBUTE_NAME, 1);
	}

	/**
	 * A type byte other than 253 means the element is not the one expected here.
	 */
	public void validate() throws GTPValidationException {
		if (getIntValue() != REQUESTS_RESPONDED_IE_VALUE) {
			throw new GTPValidationException(getName() + " value different than expected", GTPConstants.GTPCauseCode_MandatoryIEIncorrect_Desc);
		}
	}

	/**
	 * The map is ignored and the fixed type byte is always written.
	 */
	public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException {
		value = GTPUtil.convertIntToByteArray(REQUESTS_RESPONDED_IE_VALUE, getMaxLength());
		return value.length;
	}
}
