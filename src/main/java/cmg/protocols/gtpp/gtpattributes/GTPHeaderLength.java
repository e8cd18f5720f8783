/*
 * Holds the two-byte header length field, encoded big-endian from decimal text in a map; validate
 * rejects only a value longer than two bytes.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public class GTPHeaderLength extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPHeaderLength";

	public GTPHeaderLength() {
		super(ATTRIBUTE_NAME, GTPConstants.GTPHeaderLength_Length);

	}

	@Override
	public void validate() throws GTPValidationException {
		if (value.length > getMaxLength()) {
			throw new GTPValidationException(getName() + "greater than expected length", GTPConstants.DISCARD_MESSAGE);
		}
	}
	
	@Override
	public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
		if(input.containsKey(getName())) {
			// E.g. "300" gives {0x01, 0x2C}; a number above 65535 keeps only its low 16 bits.
			int headerLength = Integer.valueOf((String) input.get(getName()));
			value = GTPUtil.convertIntToByteArray(headerLength, getMaxLength());
			return value.length;
		} else {
			throw new GTPValidationException("Value not found for key: " + getName());
		}
	}
}
