/*
 * Encodes the alternative node address from an IP literal in the map into its numeric bytes and
 * writes the byte count into a paired length attribute.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

import sun.net.util.IPAddressUtil;

public class GTPNodeAliveAlternativeAddressValue extends GTPBaseAttribute {
    public static final String ATTRIBUTE_NAME = "GTPAlternativeNodeAddress";
    public static final int Length =  0;
    public GTPNodeAliveAlternativeAddressValue() {
	// Length 0 means no fixed size; the byte form of populateValue takes its length from the
	// dependent instead.
	super(ATTRIBUTE_NAME, Length);
	
    }

    @Override
    public void validate() throws GTPValidationException {
	
    }
    
    @Override
	public void setDependentAttribute(GTPAttribute attribute) {
      dependentAttribute = attribute;		
	}
    
    @Override
    public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
    	String host = (String) input.get(getName());
		if(host == null) {
			throw new GTPValidationException("Value not found for key: " + getName());
		}
		
		// Only IP literals are converted. A host name matches neither check and is
		// rejected.
		if (IPAddressUtil.isIPv4LiteralAddress(host)) {

		    value = IPAddressUtil.textToNumericFormatV4(host);

		} else if (IPAddressUtil.isIPv6LiteralAddress(host)) {
		    value = IPAddressUtil.textToNumericFormatV6(host);
		} else {
		    throw new GTPValidationException("Value is not an IP address literal for key: " + getName());
		}
		
		// setDependentAttribute must have been called first; with a two-byte dependent, an IPv4
		// address writes {0x00, 0x04}.
		dependentAttribute.setValue(GTPUtil.convertIntToByteArray(value.length, dependentAttribute.getMaxLength()));
		
		return value.length;
    }

}
