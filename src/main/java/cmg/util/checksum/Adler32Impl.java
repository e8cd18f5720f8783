package cmg.util.checksum;

import java.util.zip.Adler32;

/**<p>
 * Util which generates checksum value of given br of bytes. The Adler-32
 * checksum for large bytes might run into a duplicate checksum at some point.
 * One approach for this is to prefix and append some secret keys to the given
 * input</p>
 */

class Adler32Impl
{
    private final Adler32 checksumImpl;

    private final String secretKey_End;

    private final String secretKey_Start;

    /**The constant prepending and appending typing values are not secured.*/
    public Adler32Impl()
    {
        this("DonotTryToHack","ItIsStillHackable");
    }

    /**
     * Constructs the checksum generator with given End and Start Strings.
     * It is recommended to give some big values than some shot text so
     * that it may be rarely possible to generate any collision.
     */
   public Adler32Impl(String secretKey_End,String secretKey_Start)
    {
        this.secretKey_End=secretKey_End;
        this.secretKey_Start=secretKey_Start;
        //Adler32 is used to check the integrity of a bytestring
        this.checksumImpl = new Adler32();
    }

    /**
     * Generates the checksum of the given string.
     * The Start and End Strings are prepended and appended to the string
     * before updating the checksumgenerator.
     * @param input String on which the checksum is to be generated
     * @return Checksum Value
     */
   public long generateChecksum(String input)
    {
        checksumImpl.reset();
        String actualData=(secretKey_Start+input+secretKey_End);
        checksumImpl.update(actualData.getBytes());
        return checksumImpl.getValue();
    }

 /**
     * Generates the checksum of the given bytes.
     * The Start and End Strings are prepended and appended to the string
     * before updating the checksumgenerator.
     * @param input byte[] on which the checksum is to be generated
     * @return Checksum Value
     */
  public long generateChecksum(byte[] input)
    {
        checksumImpl.reset();
        checksumImpl.update(secretKey_Start.getBytes());
        checksumImpl.update(input);
        checksumImpl.update(secretKey_End.getBytes());
        return checksumImpl.getValue();
    }

}
