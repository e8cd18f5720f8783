/*
 * Record format attribute that always encodes the value 1 in one byte and ignores the map.
 * validate does no checking.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Packet Transfer Record Format attribute
 * 
 * 
 */

public class GTPPacketTransferRecordFormat extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferRecordFormat";


	public GTPPacketTransferRecordFormat()
	{
		super(ATTRIBUTE_NAME, 1);
	}

	public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException
	{
		// Fixed at one byte regardless of the constructor size, which also happens to be one.
		// GTPPacketTransferRecord copies this byte into index 1 of its payload.
		value = GTPUtil.convertIntToByteArray(1, 1);
		return value.length;

	}


	public void validate() throws GTPValidationException 
	{

	}

}
