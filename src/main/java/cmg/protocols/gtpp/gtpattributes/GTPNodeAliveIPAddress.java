/*
 * Encodes the node address from an IP literal in the map into numeric bytes and stores their count
 * in a paired length attribute.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

import sun.net.util.IPAddressUtil;

public class GTPNodeAliveIPAddress extends GTPBaseAttribute {

	public static final String ATTRIBUTE_NAME = "GTPNodeAddress";
	
	public GTPNodeAliveIPAddress() {
		// 4 is only the starting length; an IPv6 literal can store 16 bytes, and the returned
		// count follows the stored bytes.
		super(ATTRIBUTE_NAME, 4);
	}

	
	 @Override
	public void setDependentAttribute(GTPAttribute attribute) {
	      dependentAttribute = attribute;		
		}
	 
	@Override
	public void validate()  throws GTPValidationException {
		
	}
	
	@Override
	public int populateValue(Map<String, Object> input, boolean isMandatoryIE) throws GTPValidationException {
		String host = (String) input.get(getName());
		
		if(host == null) {
			throw new GTPValidationException("Value not found for key: " + getName());
		}
		
		if (IPAddressUtil.isIPv4LiteralAddress(host)) {

		    value = IPAddressUtil.textToNumericFormatV4(host);

		} else if (IPAddressUtil.isIPv6LiteralAddress(host)) {
		    value = IPAddressUtil.textToNumericFormatV6(host);
		} else {
			throw new GTPValidationException("Invalid IP address for key: " + getName());
		}
		
		// Requires setDependentAttribute first; with a two-byte length attribute, an IPv4 literal
		// writes {0x00, 0x04}.
		dependentAttribute.setValue(GTPUtil.convertIntToByteArray(value.length, dependentAttribute.getMaxLength()));
		
		return value.length;
	}
}
