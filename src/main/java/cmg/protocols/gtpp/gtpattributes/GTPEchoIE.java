package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Type byte (14) of the Recovery IE of an echo response.
 */
public class GTPEchoIE extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPRecoveryIE";

	public GTPEchoIE() {
		super(ATTRIBUTE_NAME, 1);
	}

	/**
	 * A type byte other than the one above means the element is not the one expected here.
	 */
	public void validate() throws GTPValidationException {
		if (getIntValue() != GTPConstants.GTPEchoRecoveryIE_Value) {
			throw new GTPValidationException(getName() + " value different than expected", GTPConstants.GTPCauseCode_MandatoryIEIncorrect_Desc);
		}
	}

	/**
	 * The map is ignored and the fixed type byte is always written.
	 */
	public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException {
		value = GTPUtil.convertIntToByteArray(GTPConstants.GTPEchoRecoveryIE_Value, getMaxLength());
		return value.length;
	}
}
