package cmg.util.checksum;

import java.security.MessageDigest;

/**
 * Utility class for generating checksum for given string(text) or array of bytes.
 * Checksum to be validated for byte string or text would be same as the one
 * which has been generated on the other (It could be remote/other system)
 */
public final class ChecksumGenerator extends Adler32Impl
{
    public ChecksumGenerator()
    {
        super();
    }

    public ChecksumGenerator(String secretKey_End, String secretKey_Start)
    {
        super(secretKey_End,secretKey_Start);
    }

    /**
     * Util function for bytes to hex text conversion
     *
     * @param hash
     * @return String
     */
    private static String asHex(byte hash[])
    {
        StringBuilder buf = new StringBuilder(hash.length * 2);
        for (int i = 0; i < hash.length; i++)
        {
            if (((int) hash[i] & 0xff) < 0x10)
            {
                buf.append("0");
            }
            buf.append(Long.toString((int) hash[i] & 0xff, 16));
        }
        return buf.toString();
    }

    /**
     * <p>Runs an MD5 hash on the checksum value. The one way hash function
     *    returns a 32 character hex encoded string.
     * </p>
     * 
     * @param val
     * @return Encrypted hex encoded string value
     * @throws java.lang.Exception
     */
   public String encrypt(long val) throws Exception
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(("" + val).getBytes());
            return asHex(md.digest());
        }
        catch (Exception e)
        {
            throw new Exception("Unable to encrypt the message :" + e.getMessage());
        }
    }

    /**
     * <p>
     * This function simply generates checksum of the input byte stream
     * by reading through Adler32 offset algorithm
     * </p>
     *
     * @param input
     * @return checksum long value
     */
    public long getChecksum(byte[] input)
    {  
        return generateChecksum(input);
    }

    public long getChecksum(String input)
    {
        return generateChecksum(input);
    }

    public String getEncyptedChecksum(byte[] input) throws Exception
    {
        return encrypt(getChecksum(input));
    }

    public String getEncyptedChecksum(String input) throws Exception
    {
        return encrypt(getChecksum(input));
    }

    
}
