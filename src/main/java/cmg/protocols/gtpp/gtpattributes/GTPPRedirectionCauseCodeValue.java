/*
 * Holds the one-byte redirection cause code. On validate, it rejects any code that does not match
 * one of five GTPConstants cause values.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPValidationException;

/**
 * Represents the GTPP Redirection Cause Code attribute
 * 
 *
 */

public class GTPPRedirectionCauseCodeValue extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPCauseCodeValue";

	private static int maxlen = 1; 
	
	public GTPPRedirectionCauseCodeValue()
	{
		super(ATTRIBUTE_NAME, maxlen);
	}



	public void validate() throws GTPValidationException  {

		int input = this.getIntValue();
		// The empty branch means the code is accepted. Any other value raises a
		// GTPValidationException that carries this attribute's name and is tagged Mandatory IE
		// Incorrect.
		if(input==GTPConstants.GTP_CauseCode_Reqeust_SYSTEM_FAILURE_VAL || input==GTPConstants.GTPPCauseCode_ANOTHER_NODE_GOING_DOWN_VAL
				|| input==GTPConstants.GTPPCauseCode_THIS_NODE_GOING_DOWN_VAL || input==GTPConstants.GTPPCauseCode_RECEIVER_BUFFERS_FULL_VAL
				|| input==GTPConstants.GTPPCauseCode_SENDER_BUFFERS_FULL_VAL)
		{
			
		}
		else
		{
		 throw new GTPValidationException(this.getName() + " is not supported" , "Mandatory IE Incorrect");
		}
		
	}

}
