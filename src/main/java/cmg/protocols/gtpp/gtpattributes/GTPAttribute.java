package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * One field of a GTP' packet: filled from received bytes or from the values to send, checked, and
 * read back as bytes or as an int.
 */
public interface GTPAttribute {

	String getName();

	int getMaxLength();

	void setValue(byte[] value);

	int getIntValue();

	byte[] getBytes();

	int populateValue(byte[] input, boolean isMandatoryIE) throws GTPValidationException;

	int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException;

	void setDependentAttribute(GTPAttribute attribute);

	void validate() throws GTPValidationException;
}
