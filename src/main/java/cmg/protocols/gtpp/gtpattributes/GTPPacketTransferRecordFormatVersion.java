/*
 * Two-byte record format version that populateValue always sets to two zero bytes, whatever the
 * map holds. validate accepts anything.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Packet Transfer Record Format Version attribute
 * 
 * 
 */

public class GTPPacketTransferRecordFormatVersion extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferRecordFormatVersion";

	public GTPPacketTransferRecordFormatVersion()
	{
		super(ATTRIBUTE_NAME, 2);
	}


	public void validate() throws GTPValidationException 
	{
		return;
	}

	public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException 
	{
		// GTPPacketTransferRecord copies both bytes into positions 2 and 3 of its payload, so this
		// array must stay two bytes long.
		value = new byte[2];
		value[0]= (byte) 0;
		value[1]= (byte) 0;
		return value.length;
	}

}
