/*
 * Holds the two-byte header sequence number, encoded big-endian from decimal text in a map and
 * checked only for length.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Implements the sequence number in GTP packet header.
 * 
 * 
 */
public class GTPHeaderSequenceNumber extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPHeaderSequenceNumber";

	public GTPHeaderSequenceNumber() {
		super(ATTRIBUTE_NAME, GTPConstants.GTPHeaderSequenceNumber_Length);
	}

	@Override
	public void validate() throws GTPValidationException {
		// A value of two bytes or fewer passes; no range or ordering of sequence numbers is
		// checked.
		if(value.length > getMaxLength() ) {
			throw new GTPValidationException(getName() + "greater than expected length", GTPConstants.DISCARD_MESSAGE);
		}
	}
	
	@Override
	public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
		if(input.containsKey(getName())) {
			// Numbers wrap at 16 bits, e.g. "65537" gives {0x00, 0x01}.
			int sequenceNumber = Integer.valueOf((String) input.get(getName()));
			value = GTPUtil.convertIntToByteArray(sequenceNumber, getMaxLength());
			return value.length;
		} else {
			throw new GTPValidationException("Value not found for key: " + getName());
		}
	}

}
