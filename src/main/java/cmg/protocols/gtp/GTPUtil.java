/*
 * Converts between field values and their wire bytes for the GTP and QMP attribute code.
 * constructResponseBytes turns a text value into bytes according to the attribute's type and
 * maximum length, and constructChildStringType goes the other way for a QMP element. Both
 * IP-address helpers render bytes as dotted decimal. constructTlvTypeParameters packs an element
 * code into two bytes, and moveBytestoArray copies a byte range between arrays. All methods are
 * static and keep no state.
 */
package cmg.protocols.gtp;

import cmg.protocols.gtp.gtpattributes.GTPElement;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPElement;

import java.util.StringTokenizer;

public class GTPUtil {

	/**
	 * Copies byte by byte, upward from the start indexes. An out-of-range index raises
	 * ArrayIndexOutOfBoundsException partway through, and the bytes already copied stay in place.
	 */
	public static void moveBytestoArray(byte[] src,byte[] destination,int src_start,int dest_start,int num_bytes)throws ArrayIndexOutOfBoundsException
	{
		for(int i=0;i<num_bytes;i++,src_start++,dest_start++)
			destination[dest_start]=src[src_start];
	}
	public static String constructChildStringType(QMPElement element)throws IllegalTypeFormatException
	{

		// Grouped attributes give null. For all others, the attribute type picks which getter's
		// value is turned into text.
		if(!element.getAttribute().isGrouped())
		{

			if(element.getAttribute().getType() == QMPConstants.Type.Int)
			{

				return String.valueOf(element.getIntValue());
			}

			else if(element.getAttribute().getType() ==QMPConstants.Type.Bytes)
			{

				// Bytes attributes become text only when named "IPAddress"; any other Bytes
				// attribute yields an empty string.
				return constructStringFromUnknownType(element);
			}
			else if(element.getAttribute().getType() == QMPConstants.Type.Long)
			{

				return String.valueOf(element.getLongValue());
			}
			else if(element.getAttribute().getType() == QMPConstants.Type.SignedInt)
			{

				return String.valueOf(element.getSignedIntValue());
			}
			else if(element.getAttribute().getType() ==QMPConstants.Type.SignedLong)
			{

				return String.valueOf(element.getSignedLongValue());
			}
			else if(element.getAttribute().getType() ==QMPConstants.Type.String)
			{

				return element.getStringValue();
			}
			else
			{
				// Remaining types decode the raw bytes with the platform default charset.
				return new String(element.getBytes());
			}
		}

		else
			return null;

	}	

	/**
	 * Writes each byte as an unsigned decimal, joined by dots; for example, bytes {(byte)200, 7}
	 * give "200.7". Attributes with any other name give "".
	 */
	public static String constructStringFromUnknownType(QMPElement element)
	{

		String result = "";
		if(element.getAttribute().getName().equals("IPAddress"))
		{
			for(int i=0;i<element.getBytes().length;i++)
			{
				int current =  0xFF&element.getBytes()[i];
				result=result.concat(String.valueOf(current));
				if(i!= element.getBytes().length-1)
					result=result.concat(".");


			}
		}

		return result;
	}

	public static byte[] constructResponseBytes(QMPAttribute attribute,String value)throws IllegalTypeFormatException
	{

		if(attribute.getType() ==QMPConstants.Type.Int)
		{
			int currentValue= Integer.parseInt(value);
			/**
			 * Find the actual size of the element
			 */
			int actualsize =0;
			int tempValue = currentValue;
			// Counts the value's base-256 digits: 0 gives 0, 255 gives 1, 300 gives 2. A value
			// needing more digits than getMaxLength() is rejected.
			while(tempValue>0)
			{
				tempValue=tempValue/256;
				actualsize++;
			}

			if(actualsize > attribute.getMaxLength())
			{
				throw new IllegalTypeFormatException("Given value for attribute "+attribute.getName()+" cannot be fit in its maximum length "+attribute.getMaxLength());
			}

			else
			{
				int size =0;
				byte[] response =new byte[attribute.getMaxLength()];
				for(int i=0;i<response.length;i++)
					response[i]=0;
				size = attribute.getMaxLength();
				// Fills the buffer big-endian with leading zeros. "300" with max length 2 puts
				// 300/256 = 1 in byte 0, then 300 % 256 = 44 in byte 1, giving {1, 44}.
				for(int i=0,j=attribute.getMaxLength()-1;size>0;i++,size--,j--)
				{
					response[i]=(byte)(currentValue/Math.pow(256.0,size-1));
					currentValue=currentValue%(int)Math.pow(256.0,size-1);
				}

				return response;
			}
		}
		else if(attribute.getType() ==QMPConstants.Type.Bytes)
		{
			if(attribute.getName().equals("IPAddress"))
			{
				//construct the bytes from a dotted ip address
				StringTokenizer thisString = new StringTokenizer(value,".");
				byte[] response = new byte[4];
				// Parses up to four dot-separated tokens, each cut to its low 8 bits. Missing
				// tokens stay 0, so "1.2" gives {1, 2, 0, 0}.
				for(int i=0;thisString.hasMoreTokens()&& i<4;i++)
				{
					response[i]=	(byte)Integer.parseInt(thisString.nextToken());
				}
				return response;

			}
			else if(value.getBytes().length>attribute.getMaxLength())
			{
				throw new IllegalTypeFormatException("Given value for attribute "+attribute.getName()+" cannot be fit in its maximum length "+attribute.getMaxLength());
			}
			else
			{
				return value.getBytes();
			}
		}
		else if(attribute.getType() ==QMPConstants.Type.Long)
		{
			// Uses the same digit count and big-endian fill as the Int branch, in long arithmetic.
			long currentValue= Long.parseLong(value);
			/**
			 * Find the actual size of the element
			 */
			int actualsize =0;
			long tempValue = currentValue;
			while(tempValue>0)
			{
				tempValue=tempValue/256;
				actualsize++;
			}

			if(actualsize > attribute.getMaxLength())
			{
				throw new IllegalTypeFormatException("Given value for attribute "+attribute.getName()+" cannot be fit in its maximum length "+attribute.getMaxLength());
			}


			int size =0;
			byte[] response =new byte[attribute.getMaxLength()];
			for(int i=0;i<response.length;i++)
				response[i]=0;
			size = attribute.getMaxLength();
			for(int i=0,j=attribute.getMaxLength()-1;size>0;i++,size--,j--)
			{
				response[i]=(byte)(currentValue/Math.pow(256.0,size-1));
				currentValue=currentValue%(long)Math.pow(256.0,size-1);
			}

			return response;

		}
		else if(attribute.getType() ==QMPConstants.Type.SignedLong)
		{
			boolean isnegative = false;
			long currentValue= Long.parseLong(value);
			byte[] response =new byte[attribute.getMaxLength()];
			for(int i=0;i<response.length;i++)
				response[i]=0;
			// The magnitude is encoded first and negated afterwards, so the size check measures
			// the absolute value.
			if(currentValue<0)
			{
				isnegative=true;
				currentValue = -1*currentValue;
			}

			/**
			 * Find the actual size of the element
			 */
			int actualsize =0;
			long tempValue = currentValue;
			while(tempValue>0)
			{
				tempValue=tempValue/256;
				actualsize++;
			}
			if(actualsize > attribute.getMaxLength())
			{
				throw new IllegalTypeFormatException("Given value for attribute "+attribute.getName()+" cannot be fit in its maximum length "+attribute.getMaxLength());
			}

			int size =0;
			size = attribute.getMaxLength();
			for(int i=0,j=attribute.getMaxLength()-1;size>0;i++,size--,j--)
			{
				response[i]=(byte)(currentValue/Math.pow(256.0,size-1));
				currentValue=currentValue%(long)Math.pow(256.0,size-1);
			}

			if(!isnegative)
			{
				return response;
			}

			else
			{
				// Takes the two's complement of the magnitude: invert each byte, then add 1
				// starting from the last byte, carrying leftward. For "-256" with max length 2,
				// {1, 0} inverts to {0xFE, 0xFF}; the last byte wraps to 0 and carries, giving
				// {0xFF, 0x00}.
				byte[] negativeBytes = new byte[response.length];

				for(int i=response.length-1;i>=0;i--)
				{
					negativeBytes[i]=(byte)(response[i]^0xFF);
				}

				for(int i=response.length-1;i>=0;i--)
				{
					if((negativeBytes[i]&0xff)==255)
						negativeBytes[i]=0;
					else
					{
						negativeBytes[i]++;
						break;
					}
				}

				return negativeBytes;
			}	
		}
		else if(attribute.getType() ==QMPConstants.Type.SignedInt)
		{
			// Follows the same steps as the SignedLong branch, in int arithmetic.
			boolean isnegative = false;

			int currentValue= Integer.parseInt(value);
			byte[] response =new byte[attribute.getMaxLength()];
			for(int i=0;i<response.length;i++)
				response[i]=0;

			if(currentValue<0)
			{
				isnegative=true;
				currentValue = -1*currentValue;
			}
			/**
			 * Find the actual size of the element
			 */
			int actualsize =0;
			int tempValue = currentValue;
			while(tempValue>0)
			{
				tempValue=tempValue/256;
				actualsize++;
			}
			if(actualsize > attribute.getMaxLength())
			{
				throw new IllegalTypeFormatException("Given value for attribute "+attribute.getName()+" cannot be fit in its maximum length "+attribute.getMaxLength());
			}
			else
			{
				int size =0;
				size = attribute.getMaxLength();
				for(int i=0,j=attribute.getMaxLength()-1;size>0;i++,size--,j--)
				{
					response[i]=(byte)(currentValue/Math.pow(256.0,size-1));
					currentValue=currentValue%(int)Math.pow(256.0,size-1);
				}
			}
			if(!isnegative)
			{
				return response;
			}
			else
			{
				byte[] negativeBytes = new byte[response.length];
				for(int i=response.length-1;i>=0;i--)
				{
					negativeBytes[i]=(byte)(response[i]^0xFF);
				}
				for(int i=response.length-1;i>=0;i--)
				{
					if((negativeBytes[i]&0xff)==255)
						negativeBytes[i]=0;
					else
					{
						negativeBytes[i]++;
						break;
					}
				}
				return negativeBytes;

			}
		}

		else
		{
			// Types not matched above are sent as the string's bytes, under the same length check.
			if(value.getBytes().length>attribute.getMaxLength())
			{
				throw new IllegalTypeFormatException("Given value for attribute "+attribute.getName()+" cannot be fit in its maximum length "+attribute.getMaxLength());
			}
			else
			{
				return value.getBytes();
			}
		}

	}

	/**
	 * Returns the code as two big-endian bytes. size counts the bytes beyond the first, so j
	 * starts at 1 - size and a one-byte code lands in response[1]; for example, 5 gives {0, 5}.
	 */
	public static byte[] constructTlvTypeParameters(int elementcode)
	{
		int size =0;
		int currentValue= elementcode;
		/**
		 * Find the actual size of the element
		 */
		int tempValue = currentValue;
		while((tempValue/256)>0)
		{
			tempValue=tempValue/256;
			size++;
		}

		byte[] response = new byte[2];
		for(int i=0;i<response.length;i++)
			response[i]=0;
		// Each byte takes the whole quotient, cut to 8 bits. For 300, size is 1: the loop writes
		// 300/256 = 1 to index 0, then (byte)300 = 44 to index 1, giving {1, 44}. Codes of 65536
		// or more make j start at -1 and throw ArrayIndexOutOfBoundsException.
		for(int i=0,j=1-size;size>=0;i++,size--,j++)
		{
			response[j]=(byte)(Math.floor(currentValue/Math.pow(256.0,size)));           
		}

		return response;
	}

	/**
	 * Uses the same dotted decimal rendering as the QMP overload, but only for an attribute named
	 * "GTPIPV4Address".
	 */
	public static String constructStringFromUnknownType(GTPElement element)
	{

		String result = "";
		if(element.getAttribute().getName().equals("GTPIPV4Address"))
		{
			for(int i=0;i<element.getBytes().length;i++)
			{
				int current =  0xFF&element.getBytes()[i];
				result=result.concat(String.valueOf(current));
				if(i!= element.getBytes().length-1)
					result=result.concat(".");


			}
		}

		return result;
	}
}
