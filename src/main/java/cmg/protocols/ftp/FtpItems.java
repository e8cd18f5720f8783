package cmg.protocols.ftp;

/**
 * Items of the FTP protocol shared by the transfers.
 */
public class FtpItems
{
  /** The end of a line in commands and in ASCII transfers */
  public static final byte[] CRLF = { '\r', '\n' };
}
