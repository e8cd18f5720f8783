package cmg.protocols.radius;

import cmg.util.StringProcessing;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Attribute in some RADIUS packet.
 *
 */
public class RadiusPacketAttr
{
	/**
	 * Use this value for the vendor id when no vendor is required.
	 */
	public static final int VENDOR_ID_NULL = 0;

	// Required constants
	private static final int HASH_MD5_LENGTH = 16;
	private static final int MD5_ARRAY_SIZE = 128;

	private int type;

	private byte [] value;

	private int vendorId = VENDOR_ID_NULL;

	/**
	 * Creates an attribute with byte[] as value
	 * @param type type of the attribute
	 * @param value a byte[] value
	 */
	public RadiusPacketAttr(int type, byte[] value)
	{
		this(VENDOR_ID_NULL, type, value);
	}

	/**
	 * Creates an attribute with a string.
	 *
	 * @param type type of the attribute.
	 * @param value a string value.
	 */
	public RadiusPacketAttr(int type, String value)
	{
		this(VENDOR_ID_NULL, type, value);
	}
	/**
	 * Creates a RADIUS attribute with a String Hidden Value ( for instance the password ) 
	 * in the packet.
	 *
	 * @param type type of the attribute.
	 * @param value String value (password) to be crypted
	 * @param secret  A shared secret to encode password
	 * @param reqAuthen The request authenticator
	 * @throws NoSuchAlgorithmException In case of unknown algorithm for coding.
	 */
	public RadiusPacketAttr( int type, String value, String secret, byte[] reqAuthen ) throws NoSuchAlgorithmException
	{
		this( VENDOR_ID_NULL, type, "" );

		int valueLength = value.length();
		byte[] encryptPasswd = new byte[ Math.max( MD5_ARRAY_SIZE, valueLength + HASH_MD5_LENGTH ) ];

		int nbPadChar;

		// create a new array, compatible between password length and algorithm
		if ( valueLength == 0 || valueLength%HASH_MD5_LENGTH != 0 )
			nbPadChar = HASH_MD5_LENGTH - valueLength%HASH_MD5_LENGTH;
		else
			nbPadChar = 0;

		// rebuild the password with a 16*k length ( padded with 0 )
		byte[] tmpArray = new byte[ valueLength + nbPadChar ];
		System.arraycopy( value.getBytes(), 0, tmpArray, 0, valueLength );
		for( int i=0; i < nbPadChar; i++ )
			tmpArray[valueLength+i] = 0;

		int tmpArrayLength = valueLength + nbPadChar;

		//Concatenate RequestAuthenticator and Shared Secret String
		int authLength = reqAuthen.length;
		byte[] arrayToEncrypt =
				new byte[authLength + secret.length() ];

		System.arraycopy( reqAuthen, 0, arrayToEncrypt, 0, authLength );
		System.arraycopy( secret.getBytes(), 0, arrayToEncrypt, authLength, secret.length() );

		//Generate MD5 Hash Value
		byte[] hashValue = null; 

		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");

		md.update( arrayToEncrypt );

		hashValue = md.digest();

		//Generate Password XOR Hash Value
		for( int i = 0; i < tmpArrayLength; i++ )
		{
			if ( i > 0 && i%HASH_MD5_LENGTH == 0 )
			{
				md.update( encryptPasswd, i - HASH_MD5_LENGTH, HASH_MD5_LENGTH );
				md.update( secret.getBytes(), 0, secret.length() );
				hashValue = md.digest();
			}
			encryptPasswd[i] = (byte) ( hashValue[i%HASH_MD5_LENGTH] ^ tmpArray[i]) ;
		}


		this.value = new byte[ tmpArrayLength ];
		System.arraycopy( encryptPasswd, 0, this.value, 0, tmpArrayLength );
	}

	/**
	 * Convert a byte Array to a char Array ( with ASCII value )
	 *
	 * @param byteArray Byte Array to convert
	 * @param length  array length
	 * @return char[] byteArray in char
	 */
	static public char[] oneByteToOneCharArray( byte[] byteArray, int length )
	{
		char[] charArray = new char[ length ];

		for( int i=0; i < length; i++ )
		{
			charArray[i] = (char)byteArray[i];
		}

		return charArray;
	}

	/**
	 * Convert char array to byte array ( with ASCII char values )
	 *
	 * @param charArray Char Array to convert
	 * @param length of the array
	 * @return byte[] charArray in byte
	 */
	static public byte[] oneCharToOneByteArray( char[] charArray, int length )
	{
		byte[] byteArray = new byte[ length ];

		for( int i=0; i < length; i++ )
		{
			byteArray[i] = (byte)(charArray[i] & 0xFF);
		}

		return byteArray;
	}


	/**
	 * Creates an attribute with int as value
	 * @param type type of the attribute
	 * @param value a int value
	 */
	public RadiusPacketAttr(int type, int value)
	{
		this(VENDOR_ID_NULL, type, value);
	}

	/**
	 * Creates an attribute with Date as value
	 * @param type type of the attribute
	 * @param value a Date value
	 */
	public RadiusPacketAttr(int type, Date value)
	{
		this(VENDOR_ID_NULL, type, value);
	}

	/**
	 * Creates an attribute with byte[] as value
	 * @param vendorId the vendor id for the attribute. If zero this will be a standard RADIUS attribute.
	 * @param type type of the attribute
	 * @param value a byte[] value
	 */
	public RadiusPacketAttr(int vendorId, int type, byte [] value)
	{
		this.vendorId = vendorId;
		this.type = type;
		this.value = value;
	}

	/**
	 * Creates an attribute with String as value
	 * @param vendorId the vendor id for the attribute. If zero this will be a standard RADIUS attribute.
	 * @param type type of the attribute
	 * @param value a string value
	 */
	public RadiusPacketAttr(int vendorId, int type, String value)
	{
		this.vendorId = vendorId;
		this.type = type;
		this.value = value.getBytes();
	}
	/**
	 * Creates an attribute.
	 * @param vendorId the vendor id for the attribute. If zero this will be a standard RADIUS attribute.
	 * @param type type of the attribute
	 * @param value a int value
	 */
	public RadiusPacketAttr(
		int vendorId,
		int type,
		int value)
	{
		this.vendorId = vendorId;
		this.type = type;
		this.value = new byte[4];
		this.value = toByteArray((long)value);
	}

	/**
	 * Creates an attribute.
	 * @param vendorId the vendor id for the attribute. If zero this will be a standard RADIUS attribute.
	 * @param type type of the attribute
	 * @param value a Date value
	 */
	public RadiusPacketAttr(
		int vendorId,
		int type,
		Date value)
	{
		this.vendorId = vendorId;
		this.type = type;
		this.value = toByteArray(value.getTime()/1000);
	}

	/**
	 * Returns the value of the attribute
	 * @return value of the attribute
	 */
	public byte[] getValue()
	{
		return value;
	}

	/**
	 * Returns the value of the attribute as a string.
	 * @return value of the attribute
	 */
	public String getStringValue()
	{
		return new String(value);
	}

	/**
	 * Returns the value of the attribute as a string of hex digits.
	 * @return value of the attribute
	 */
	public String getStringValueAsHex()
	{
		return StringProcessing.convertBytesToString(value);
	}

	/**
	 * Returns the value as a string for use only when it is an IP address.
	 */
	public String getIpAddressAsString()
	{
		return (value[0] & 0xff)
			+ "."
			+ (value[1] & 0xff)
			+ "."
			+ (value[2] & 0xff)
			+ "."
			+ (value[3] & 0xff);
	}

	/**
	 * Returns the given bytes as a dotted IP address string.
	 */
	protected String getIpAddressAsString(byte[] v) {
		return
			(v[0] & 0xFF) + "." +
			(v[1] & 0xFF) + "." +
			(v[2] & 0xFF) + "." +
			(v[3] & 0xFF);
	}

	/**
	 * Returns the value as a String when the value has hidden a String
	 * such as UserPassword etc...
	 * @param secret shared secret to make standard crypt
	 * @return value of the attribute
	 * @throws NoSuchAlgorithmException Sometimes called while MD Hash is needed to recrypt
	 */
	public String getStringHiddenValue( String secret, byte[] reqAuthentic ) throws NoSuchAlgorithmException
	{
		int hiddenValueLength = value.length;
		byte[] password = new byte[ MD5_ARRAY_SIZE ];
		int length = 0;

		byte[] tmpArray = new byte[ hiddenValueLength ];
		System.arraycopy( value, 0, tmpArray, 0, hiddenValueLength );

		//Concatenate RequestAuthenticator and Shared Secret String
		int authLength = reqAuthentic.length;
		byte[] arrayToEncrypt =
				new byte[authLength + secret.length() ];

		System.arraycopy( reqAuthentic, 0, arrayToEncrypt, 0, authLength );
		System.arraycopy( secret.getBytes(), 0, arrayToEncrypt, authLength, secret.length() );

		//Generate MD5 Hash Value
		byte[] hashValue = null; 

		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");

		md.update( arrayToEncrypt );

		hashValue = md.digest();

		//Generate Password XOR Hash Value
		int decodeLength = Math.min( password.length, hiddenValueLength );
		for( int i = 0; i < decodeLength; i++ )
		{
			if ( i > 0 && i%HASH_MD5_LENGTH == 0 )
			{
				md.update( tmpArray, i - HASH_MD5_LENGTH, HASH_MD5_LENGTH );
				md.update( secret.getBytes(), 0, secret.length() );
				hashValue = md.digest();
			}
			password[i] = (byte) ( hashValue[i%HASH_MD5_LENGTH] ^ tmpArray[i]) ;
		}


		// Search the first '\0' of the password
		while( length < hiddenValueLength && length < password.length && password[length] != 0 )
			length++;

		// Copy Bytes into a new String
		byte[] tmpDecrypt = new byte[ length ];
		System.arraycopy( password, 0, tmpDecrypt, 0, length );

		return new String( tmpDecrypt );
	}

	/**
	 * Returns the hidden value as a string of hex digits, hashing the
	 * shared secret before the request authenticator.
	 * @param secret shared secret to make standard crypt
	 * @return value of the attribute
	 * @throws NoSuchAlgorithmException Sometimes called while MD Hash is needed to recrypt
	 */

	public String getStringHiddenValueIPTSpecific(String secret, byte[] reqAuthentic) throws NoSuchAlgorithmException
	{
		int hiddenValueLength = value.length;
		byte[] password = new byte [MD5_ARRAY_SIZE];

		byte[] tmpArray = new byte[hiddenValueLength];
		System.arraycopy( value, 0, tmpArray, 0, hiddenValueLength );

		//Concatenate Shared Secret String and RequestAuthenticator
		int authLength = reqAuthentic.length;
		byte[] arrayToEncrypt =
		    new byte[ authLength + secret.length() ];

		System.arraycopy( secret.getBytes(), 0, arrayToEncrypt, 0, secret.length() );
		System.arraycopy( reqAuthentic, 0, arrayToEncrypt, secret.length(),authLength );

		//Generate MD5 Hash Value
		byte[] hashValue = null;

		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");

		md.update(arrayToEncrypt);

		hashValue = md.digest();

		//Generate Password XOR Hash Value
		int decodeLength = Math.min( HASH_MD5_LENGTH, hiddenValueLength );
		for( int i=0; i < decodeLength; i++)
			password[i] = (byte) (hashValue[i] ^ tmpArray[i]);

		String result = "";
		for( int i=0; i < 16; i++ )
		{

			int b = password[i];
			if( b < 0 ) b += 256;
			String tmp = Integer.toHexString( b );
			if( tmp.length() < 2 )
				result += "0";
			result += tmp;
		}
		return result;
	}

	/**
	 * Returns the value as an int (stored as four bytes)
	 */
	public int getIntValue()
	{
		return (int) toLong(value);
	}

	/**
	 * Returns the value as a long (stored as four bytes).
	 */
	public long getLongValue()
	{
		return toLong(value);
	}

	/**
	 * Returns the value as a date (stored as four bytes)
	 */
	public Date getTimeValue()
	{
		return new Date(toLong(value)*1000);
	}

	/**
	 * Returns the type of the attribute
	 * @return type of the attribute
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns the vendor id of the attribute.
	 */
	public int getVendorId()
	{
		return vendorId;
	}

	/**
	 * Writes the attribute to the output stream
	 * @param out the output stream
	 * @throws IOException
	 */
	void writeTo(OutputStream out) throws IOException
	{
		out.write(type);
		out.write(value.length + 2);
		out.write(value);
	}

	/**
	 * Writes the vendor specific attribute to the output stream
	 * @param out the output stream
	 * @param vendorId the vendor id to use
	 * @throws IOException
	 */
	void writeVendorTo(ByteArrayOutputStream out, int vendorId) throws IOException
	{
		DataOutputStream localOut = new DataOutputStream(out);
		localOut.writeByte(26);
		localOut.writeByte(value.length + 8); // Besides the vendor code, subattributes need 2 extra bytes
		localOut.writeInt(vendorId);
		localOut.write(type);
		localOut.write(value.length + 2);
		localOut.write(value);
	}

	/**
	 * Add a grouped attribute.
	 *
	 * @param attr The sub-attribute.
	 */
	public void addGroupedAttr(RadiusPacketAttr attr)
	{
		addGroupedAttr(attr.getType(), attr.getValue() );
	}

	/**
	 * Add a grouped attribute.
	 *
	 * @param vendorType The type of the sub-attribute.
	 * @param value The value of the sub-attribute.
	 */
	public void addGroupedAttr(int vendorType, String value)
	{
		addGroupedAttr(vendorType, value.getBytes() );
	}
	
	/**
	 * Add a grouped attribute.
	 *
	 * @param vendorType The type of the sub-attribute.
	 * @param value The value of the sub-attribute.
	 */
	public void addGroupedAttr(int vendorType, int value)
	{
		addGroupedAttr(vendorType, toByteArray(value) );
	}
	
	/**
	 * Add a grouped attribute.
	 *
	 * @param vendorType The type of the sub-attribute.
	 * @param value The value of the sub-attribute.
	 */
	public void addGroupedAttr(int vendorType, byte [] value)
	{
		int subAttributeLength = value.length;
		byte [] newValue = new byte[this.value.length + 2 + subAttributeLength];
		// Copy in the existing sub attributes
		System.arraycopy(this.value, 0, newValue, 0, this.value.length);
		// Set the vendor type, and the vendor type length
		newValue[this.value.length] = (byte)vendorType;
		newValue[this.value.length + 1] = (byte)(subAttributeLength + 2); // Include two length bytes.
		// Finally copy in the value for the new subattribute
		System.arraycopy(value, 0, newValue, this.value.length + 2, subAttributeLength);
		// Set the value
		this.value = newValue;
	}

	/**
	 * Reads the header from the inputstream and
	 * then create an attribute with values from
	 * the inputstream
	 * @param in the inputsteam
	 * @return a new created attribute with values from the inputstream.
	 * @throws IOException
	 */
	public static RadiusPacketAttr read(InputStream in) throws IOException
	{
		int type = in.read();
		int length = in.read();
		if (length < 2)
		{
			return null;
		}
		length -= 2;
		byte[] value = new byte[length];
		for (int i = 0; i < length; i++)
		{
			value[i] = (byte) in.read();
		}
		return new RadiusPacketAttr(type, value);
	}

	/**
	 * Reads the header from the inputstream and
	 * then create an attribute with values from
	 * the inputstream
	 * @param in the inputsteam
	 * @param vendorId the vendor id for the attributes
	 * @return a new created attribute with values from the inputstream.
	 * @throws IOException
	 */
	public static RadiusPacketAttr read(InputStream in, int vendorId) throws IOException
	{
		int type = in.read();
		int length = in.read();
		if (length < 2)
		{
			return null;
		}
		length -= 2;
		byte[] value = new byte[length];
		in.read(value);
		return new RadiusPacketAttr(vendorId, type, value);
	}

	/**
	 * Convert the long to a byte array.
	 * @param a the long to be converted.
	 */
	public static byte[] toByteArray(long a)
	{
		byte[] result = new byte[4];
		result[0] = (byte) ((a >>> 24) & 0x00FF);
		result[1] = (byte) ((a >>> 16) & 0x00FF);
		result[2] = (byte) ((a >>> 8) & 0x00FF);
		result[3] = (byte) (a & 0x00FF);
		return result;
	}

	/**
	 * Converts the byte array into a positive long
	 * @param val four bytes, most significant first
	 * @return the unsigned value of the four bytes
	 */

	public static long toLong(byte[] val)
	{
		return ((long)(val[0] & 0xff) << 24)
			| ((val[1] & 0xff) << 16)
			| ((val[2] & 0xff) << 8)
			| (val[3] & 0xff);
	}

	/**
	 * retrieve an iterator allowing to get sub-attributes on
	 * a Grouped attribute
	 *
	 */
	public GroupAttributeIterator getSubAttributeIterator()
	{
		return new GroupAttributeIterator(value);
	}



	public String toString()
	{
		String kind = "STD";
		if (vendorId != 0)
		{
			kind = "VSA";
		}

		String dump = "";
		for (int i = 0; i < value.length; i++)
		{
			int absValue = value[i];
			if (value[i] < 0)
			{
				absValue = (value[i] + 256) % 256;
			}
			if (absValue < 16)
			{
				dump += " ";
			}

			dump += Integer.toHexString(absValue);
		}

		if ("VSA".equals(kind))
			return kind + "(VId=" + this.getVendorId() + ") " + this.type + "\t " + dump;
		else
			return kind + " " + this.type + "\t " + dump;
	}

}
