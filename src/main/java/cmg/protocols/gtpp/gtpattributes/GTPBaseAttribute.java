/*
 * Base for a single GTP field held as raw bytes with a name and a byte length.
 * populateValue(byte[]) checks the input is long enough, then copies that many leading bytes. When
 * a dependent attribute is set, its integer value replaces the fixed length, so the dependent must
 * already hold a value. Here setDependentAttribute ignores its argument and the map form returns
 * 0; subclasses override either one.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

public abstract class GTPBaseAttribute implements GTPAttribute {
	private final String name;
	protected int maxlength;
	protected byte value[];
	protected GTPAttribute dependentAttribute;

	public GTPBaseAttribute(String name, int maxlen) {
		super();
		this.name = name;
		maxlength = maxlen;
	}

	public String getName() {
		return name;
	}

	public int getMaxLength() {
		return maxlength;
	}

	public void setMaxLength(int maxLength) {
		this.maxlength = maxLength;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public int getIntValue() {
		// Two-byte values are read big-endian, e.g. {0x01, 0x2C} gives 1*256 + 44 = 300; any other
		// length reads only the first byte as unsigned, and an unset or empty value throws.
		if (value.length == 2) {
			int upperbyte = value[0] & 0xff;
			int lowerbyte = value[1] & 0xff;
			return (upperbyte * 256 + lowerbyte);
		}

		else {
			int val = value[0] & 0xff;
			return val;
		}
	}

	public byte[] getBytes() {
		return value;
	}

	public int populateValue(byte[] input, boolean isMandatoryIE) throws GTPValidationException {
		if (dependentAttribute == null) {
			// Only a shortfall is rejected and extra input bytes are left uncopied; isMandatoryIE
			// only picks which cause description becomes the error attribute.
			if (input.length < getMaxLength()) {
				if(isMandatoryIE) {
					throw new GTPValidationException(GTPConstants.GTP_INVALID_MESSAGE_LENGTH, GTPConstants.GTPCauseCode_MandatoryIEIncorrect_Desc);
				} else {
					throw new GTPValidationException(GTPConstants.GTP_INVALID_MESSAGE_LENGTH, GTPConstants.GTPCauseCode_OptionalIEIncorrect_Desc);
				}
			}
		} else {
			if (input.length < dependentAttribute.getIntValue()) {
				if(isMandatoryIE) {
					throw new GTPValidationException(GTPConstants.GTP_INVALID_MESSAGE_LENGTH, GTPConstants.GTPCauseCode_MandatoryIEIncorrect_Desc);
				} else {
					throw new GTPValidationException(GTPConstants.GTP_INVALID_MESSAGE_LENGTH, GTPConstants.GTPCauseCode_OptionalIEIncorrect_Desc);
				}
			}
		}
		return doPopulateValue(input);
	}

	protected int doPopulateValue(byte[] input) {
		if (dependentAttribute != null) {
			// Takes the length from the dependent so getMaxLength and the returned count match the
			// bytes copied.
			maxlength = dependentAttribute.getIntValue();
		}
		value = new byte[getMaxLength()];
		GTPUtil.moveBytestoArray(input, value, 0, 0, value.length);
		return getMaxLength();
	}

	@Override
	public void setDependentAttribute(GTPAttribute attribute) {
		// ignore - not meant for all attributes
	}

	@Override
	public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
		return 0;
	}
}
