/*
 * Converts GSM 7-bit text between one septet per byte and its packed octet form, where the text
 * may start after 0 to 6 fill bits. compressUDH packs and unpackUDH unpacks; both reject padding
 * outside 0..6 and log their input and output in hex at FINER.
 */
package cmg.protocols.smpp.gsm;

import com.ericsson.cm.common.util.ByteArrayToStringConverter;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GSMCompressorUnpacker {

	public static byte[] compressUDH(byte[] messageOf8bits, int numberOfPaddingBits, Logger myMessageProcessingLogger) throws Exception
	{
		myMessageProcessingLogger.log(Level.FINER,"compressed UDH : Original message : "+ ByteArrayToStringConverter.getStringInHexFromBytes(messageOf8bits));

		if(numberOfPaddingBits<=6 && numberOfPaddingBits>=0)
		{
			int originalLength=messageOf8bits.length;
			// Packed size. For example, 8 septets with no padding give 8+1-(16>>>3)=7 bytes.
			int compressedLength=originalLength+1-((originalLength+(8-numberOfPaddingBits))>>>3);
			byte[] compressedMessage=new byte[compressedLength];

			// shiftBit counts how many low bits of this septet fill the top of octet j. A value of
			// 8 wraps to 0.
			for(int i=0,j=0,shiftBit=8-numberOfPaddingBits;i<originalLength;i++,shiftBit++)
			{
				// A byte with its top bit set shifts to -1, so any value above 0x7F is rejected.
				if((messageOf8bits[i])>>7!=0)
				{
					throw new Exception("8 bit input not supported");
				}

				if(shiftBit==8)
				{
					shiftBit=0;
				}
				if(shiftBit!=0)
				{
					int origPart=(messageOf8bits[i])>>>shiftBit;
					int mask=(255)>>(8-shiftBit);
					int shiftedPart=((messageOf8bits[i])&mask)<<(8-shiftBit);
					compressedMessage[j]=(byte) (compressedMessage[j]|shiftedPart);

					// At shift 7 the septet's remaining bits are all zero, so nothing is written
					// to the next byte.
					if(shiftBit!=7)
					{
						compressedMessage[j+1]=(byte)origPart;	 
					}
					j++;
				}
				else
				{
					// Shift 0 puts the whole septet in a fresh octet. j stays put, so the next
					// septet's low bits join this octet.
					compressedMessage[j]=messageOf8bits[i];
				}
			}

			myMessageProcessingLogger.log(Level.FINER,"compressed UDH : Compressed message : "+ ByteArrayToStringConverter.getStringInHexFromBytes(compressedMessage));
			return compressedMessage;
		}
		else
		{
			throw new Exception("Padding bit out of range");
		}
	}

	public static byte[] unpackUDH(byte[] originalMessage7bit, int paddingBits, Logger myMessageProcessingLogger)throws Exception 
	{
		myMessageProcessingLogger.log(Level.FINER,"unpack UDH : Original message : "+ ByteArrayToStringConverter.getStringInHexFromBytes(originalMessage7bit));

		int j=0;

		if(paddingBits<=6 && paddingBits>=0)
		{
			int len = originalMessage7bit.length;

			//	 convert bytes to 7 bit octets
			int outLen = len+((len+(7-paddingBits))/7)-1;

			byte[] unpacked = new byte[outLen];
			byte shiftedPart;
			byte origPart;	

			int shiftbit=7-paddingBits;

			for(int i=0;i<len && j<unpacked.length;i++,shiftbit++)
			{
				if(shiftbit==7)
				{
					shiftbit=0;

				}
				// At shift 0 the low 7 bits form a whole septet, and this byte's top bit then
				// starts the next septet.
				if(shiftbit==0)
				{
					unpacked[j]=(byte)(originalMessage7bit[i]& 0x7f);
					j++;
					if(j>=unpacked.length)
					{
						break;
					}
				}
				origPart=(byte) ((originalMessage7bit[i] & 255) >>> (7-shiftbit));	

				// At shift 6 the upper 7 bits of this byte are a whole septet, so nothing is taken
				// from the next byte.
				if(shiftbit!=6)
				{
					shiftedPart=(byte) (originalMessage7bit[i+1] << (shiftbit+1) & 0x7f);	 
				}
				else
				{
					shiftedPart=0;
				}
				unpacked[j] = (byte)(shiftedPart | origPart);
				j++;
			}

			myMessageProcessingLogger.log(Level.FINER,"unpack UDH : Unpcked message : "+ ByteArrayToStringConverter.getStringInHexFromBytes(unpacked));
			return unpacked;
		}
		else
		{
			throw new Exception("Padding bit out of range");
		}
	}
}
