package cmg.stdapp.airnable.protocol;

import java.net.SocketException;

/**
 * A ConnectionSetupException is a socket exception resulting from a
 * connection failure.  Here it is used to handle the server attach
 * failure.
 *
 */
public class ConnectionSetupException extends SocketException
{

  /**
   * SocketException is Serializable; keeping this value fixed keeps previously serialized
   * instances readable.
   */
  private static final long serialVersionUID = 5672281830619188020L;

  /**
   * ConnectionSetupException constructor.
   */
  public ConnectionSetupException(String msg)
  {
    super(msg);
  }

}
