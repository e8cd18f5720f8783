/*
 * Holds the alternative address value of the recommended node, capped at two bytes by maxlen.
 * validate accepts any content, and setDependentAttribute only stores the given attribute in the
 * inherited dependentAttribute field.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

public class GTPPAlternativeAddressOfRecommendedNodeValue extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPAlternativeAddressOfRecommendedNodeValue";

	private static int maxlen = 2;
	
	public GTPPAlternativeAddressOfRecommendedNodeValue()
	{
		super(ATTRIBUTE_NAME, maxlen);
	}

	public void validate() throws GTPValidationException {

	}

	@Override
	public void setDependentAttribute( GTPAttribute attribute) 
	{
		this.dependentAttribute = attribute;

	}

}
