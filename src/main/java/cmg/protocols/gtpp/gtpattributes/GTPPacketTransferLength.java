/*
 * Two-byte packet transfer length. Its populateValue writes nothing and only reports the fixed
 * size. GTPPacketTransferRecord sets this value after totalling its payload, when this object is
 * that record's dependent attribute.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Packet Transfer Length attribute
 * 
 * 
 */
public class GTPPacketTransferLength extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferLength";

	public GTPPacketTransferLength()
	{
		super(ATTRIBUTE_NAME, 2);
	}

	public void validate() throws GTPValidationException 
	{
	}
	public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException 
	{

		return getMaxLength();
	}

}
