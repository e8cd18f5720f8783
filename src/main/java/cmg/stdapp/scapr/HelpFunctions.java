/*
 * Renders RADIUS packets and byte arrays as text for logging, showing each byte either as an
 * unsigned decimal through getByteValue or as two hex digits through getHexString(byte).
 */
package cmg.stdapp.scapr;

import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;

import java.util.Enumeration;

public class HelpFunctions 
{
	public static String getRadiusPacketAsString(RadiusPacket packet)
	{
		StringBuilder strBuf = new StringBuilder();
		try
		{
			// Header
			byte data[] = packet.getData();
			// Bytes 0 to 3 hold the code, the identifier and a two-byte length; the two length
			// bytes are printed side by side with no bar between them, and bytes 4 to 19 form the
			// 16-byte authenticator.
			strBuf.append("Header [ ");
			strBuf.append(getByteValue(data[0]));
			strBuf.append(" | ");
			strBuf.append(getByteValue(data[1]));
			strBuf.append(" | ");
			strBuf.append(getByteValue(data[2]));
			strBuf.append(" ");
			strBuf.append(getByteValue(data[3]));
			strBuf.append(" | ");
			// authenticator
			for(int i = 4; i < 20; i++)
			{
				strBuf.append(getByteValue(data[i]));
				strBuf.append(" ");
			}
			strBuf.append("]\n");
			// attributes
			Enumeration<RadiusPacketAttr> attributes = packet.getAttributes();
			while(attributes.hasMoreElements())
			{
				RadiusPacketAttr attr = attributes.nextElement();
				if(attr.getVendorId() == 0)
				{
					strBuf.append("Radius attr. [ ");
				}
				else
				{
					strBuf.append("Vendor attr. [ ");
				}
				strBuf.append(attr.getType());
				strBuf.append(" | ");
				// The second figure is the value length plus 2 for the type and length octets, so
				// a 4-byte value shows as 6.
				strBuf.append(attr.getValue().length + 2);
				strBuf.append(" | ");
				byte[] attrValue = attr.getValue();
				for(int i = 0; i < attrValue.length; i++)
				{
					strBuf.append(getByteValue(attrValue[i]));
					strBuf.append(" ");
				}
				strBuf.append("]\n");
			}
		}
		catch (Exception e) {
			// Any exception, such as packet data shorter than 20 bytes, gives this fixed text
			// instead of a partial dump, so a logging caller never sees an exception.
			return "<Could not create a printable form of the radius packet.>";
		}
		
		return strBuf.toString();
	}
	
	
	public static String getHexString(byte[] bytes)
	{
		StringBuilder strBuf = new StringBuilder();
		for(int i = 0; i < bytes.length; i++)
		{
			strBuf.append(getHexString(bytes[i]));
			strBuf.append(" ");
		}
		return strBuf.toString();
	}

	public static String getByteString(byte[] bytes)
	{
		StringBuilder strBuf = new StringBuilder();
		for(int i = 0; i < bytes.length; i++)
		{
			strBuf.append(getByteValue(bytes[i]));
			strBuf.append(" ");
		}
		return strBuf.toString();
	}

	/**
	 * Masking drops the sign extension, so byte -1 gives 255 rather than -1.
	 */
	public static int getByteValue(byte byten)
	{
		return(byten & 0xFF);
	}
	
	public static String getHexString(byte byten)
	{
		// The byte is sign-extended first, so a negative byte gives eight hex digits that are cut
		// to the last two (-1 gives "ffffffff", then "ff"); a single digit is zero-padded, so 5
		// gives "05".
		String toAppend = Integer.toHexString((int) byten);
		final int length = toAppend.length();
		if (length > 2)
		{
			toAppend= toAppend.substring(length - 2, length);
		}	
		else if (length < 2)
		{
			toAppend = '0' + toAppend;
		}
		return toAppend;
	}
}
