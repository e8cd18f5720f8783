/*
 * Data record IE attribute that always encodes the constant 252 in its one-byte field, whatever
 * the map holds. validate performs no checks.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Packet Transfer Data Record IE attribute
 * 
 * 
 */
public class GTPPacketTransferDataRecordIE extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferDataRecordIE";

	public GTPPacketTransferDataRecordIE()
	{
		super(ATTRIBUTE_NAME, 1);
	}

	public void validate() throws GTPValidationException 
	{
		return;
	}

	public int populateValue(Map<String, Object> keyValues, boolean mandatory)
			throws GTPValidationException 
	{

		// The width comes from getMaxLength, which the constructor sets to one, so the returned
		// length is always one.
		value = GTPUtil.convertIntToByteArray(252, this.getMaxLength());
		return value.length;
	}

}
