/*
 * Carries the message of a server reply of type 4 or 5.
 */
package cmg.protocols.ftp;

public class FtpException extends Exception
{
  private static final long serialVersionUID = 3294762910532523713L;

  public FtpException( String message )
  {
    super( message );
  }
  
  public FtpException(){}
}
