package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

/**
 * Represents the GTPP Alternative Address Of RecommendedNode Length attribute
 *
 */
public class GTPPAlternativeAddressOfRecommendedNodeLength extends GTPBaseAttribute {

    /**
     * Name of this attribute
     */
    public static final String ATTRIBUTE_NAME = "GTPPAlternativeAddressOfRecommendedNodeLength";
 
    /*Max length of address information fields for node */
    private static int maxlen = 2;
    
    /**
     * Two-byte length field, read back as an integer by validate.
     */
    public GTPPAlternativeAddressOfRecommendedNodeLength() {
    	super(ATTRIBUTE_NAME, maxlen);
	}

	/**
	 * Only lengths 4 and 16 pass; zero, 6 or any other value throws with an "Optional IE
	 * Incorrect" cause.
	 */
	public void validate() throws GTPValidationException {
		// 4 (IPv4) or 16 (IPv6)
		// It cannot be any other value
		int length = this.getIntValue();
		if (length == 4 || length == 16)
			return;
		else
			throw new GTPValidationException("Address length not compatible", "Optional IE Incorrect");
	}
}
