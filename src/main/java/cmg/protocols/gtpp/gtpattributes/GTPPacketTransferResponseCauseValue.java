package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

/**
 * Represents the GTPP Packet Transfer Response Cause Value attribute
 * 
 * 
 */

public class GTPPacketTransferResponseCauseValue extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferResponseCauseValue";

	private static int maxlen = 1;

	public GTPPacketTransferResponseCauseValue()
	{
		super(ATTRIBUTE_NAME, maxlen);
	}

	/**
	 * Only the listed single-byte codes pass; anything else, 0 included, throws as a mandatory
	 * element error. Supporting a new code means adding it to this list.
	 */
	public void validate() throws GTPValidationException 
	{
		
		//checking if the valid cause value for GPRS IE

		int input = this.getIntValue();
		if(! ( input == 128 || input == 199 || input == 200 || input == 204 || input == 201 || input ==203 || input ==193 || input == 198 || input ==177 || 
				input ==253 || input ==252 || input ==252 || input ==254 || input ==255))
		throw new GTPValidationException(this.getName() + " is not supported " , "Mandatory IE Incorrect");
	}



}
