/*
 * Holds the one-byte first header field, built from decimal text in a map and checked against the
 * three known version values.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public class GTPHeaderFirstByte extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPHeaderFirstByte";

	public GTPHeaderFirstByte() {
		super(ATTRIBUTE_NAME, GTPConstants.GTPHeaderFirstByte_Length);

	}

	@Override
	public void validate() throws GTPValidationException {
		if (value.length > getMaxLength()) {
			throw new GTPValidationException(getName() + "greater than expected length", GTPConstants.DISCARD_MESSAGE);
		}
		byte[] input = value;
		// Each version string is parsed on every call. Because 15, 46 and 78 are below 128, the
		// signed byte compares equal to them, and any other byte raises the version-not-supported
		// cause.
		if (input[0] != Integer.parseInt(GTPConstants.GTPHeader_FirstHeaderByte_V0) && input[0] != Integer.parseInt(GTPConstants.GTPHeader_FirstHeaderByte_V1)
				&& input[0] != Integer.parseInt(GTPConstants.GTPHeader_FirstHeaderByte_V2)) {
			throw new GTPValidationException(getName() + " is incompatible", GTPConstants.GTPCauseCode_VersionNotSupported_Desc);
		}
	}
	
	@Override
	public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
		if(input.containsKey(getName())) {
			// The map value must be a decimal String, e.g. "46" gives {46}; only the low byte is
			// kept, so "300" gives {44}.
			int firstByte = Integer.valueOf((String) input.get(getName()));
			value = GTPUtil.convertIntToByteArray(firstByte, getMaxLength());
			return value.length;
		} else {
			throw new GTPValidationException("Value not found for key: " + getName());
		}
	}
}
