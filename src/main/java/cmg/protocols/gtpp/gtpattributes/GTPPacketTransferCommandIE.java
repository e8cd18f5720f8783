/*
 * IE attribute that ignores the input map and the mandatory flag and always encodes the constant
 * 0x7e in a single byte. validate performs no checks.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP Packet Tranfer CommandIE attribute
 * 
 * 
 */
public class GTPPacketTransferCommandIE extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferCommandIE";

	public GTPPacketTransferCommandIE()
	{
		super(ATTRIBUTE_NAME, 1);
	}

	public void validate() throws GTPValidationException 
	{
		return;

	}
	public int populateValue(Map<String, Object> keyValues, boolean mandatory) throws GTPValidationException 
	{

		// Neither the keys nor the mandatory flag are read, so every call yields the same one-byte
		// value and returns length one.
		value = GTPUtil.convertIntToByteArray(0x7e, this.getMaxLength());
		return value.length;
	}
}
