/*
 * Holds the address value of a redirect's recommended node, up to four bytes (maxlen). validate
 * accepts any content, and setDependentAttribute only stores the given attribute in the inherited
 * dependentAttribute field.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

/**
 * Represents the GTPRedirect AddressOfRecommendedNode Value attribute
 * 
 * 
 */
public class GTPPAddressOfRecommendedNodeValue extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPRedirectAddressOfRecommendedNodeValue";

	private static final int maxlen = 4;

	public GTPPAddressOfRecommendedNodeValue()
	{
		super(ATTRIBUTE_NAME, maxlen);
	}

	public void validate() throws GTPValidationException 
	{

	}

	@Override
	public void setDependentAttribute( GTPAttribute attribute) 
	{
		this.dependentAttribute = attribute;

	}



}
