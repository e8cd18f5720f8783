/*
 * Command attribute that ignores the input map and the mandatory flag and always encodes the
 * constant 0x01 in its one-byte field. validate performs no checks.
 */
package cmg.protocols.gtpp.gtpattributes;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;

import java.util.Map;

/**
 * Represents the GTPP PacketTransferCommand attribute
 * 
 * 
 */
public class GTPPacketTransferCommand extends GTPBaseAttribute {

	/**
	 * Name of this attribute
	 */
	public static final String ATTRIBUTE_NAME = "GTPPacketTransferCommand";

	public GTPPacketTransferCommand()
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
		
		// The encoded width follows getMaxLength, so it stays at one byte unless the size passed
		// in the constructor changes.
		value = GTPUtil.convertIntToByteArray(0x01, this.getMaxLength());
		return value.length;
	}

}
