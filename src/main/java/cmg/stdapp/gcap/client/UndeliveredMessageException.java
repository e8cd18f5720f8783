package cmg.stdapp.gcap.client;

/**
 * Signals that a message is not possible to deliver to the Provisioning system.
 * 
 */
public class UndeliveredMessageException extends Exception {

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = -3011590911223336665L;

  /**
   * Default constructor.
   */
  public UndeliveredMessageException() {
    super();
  }

  /**
   * Thrown by ClientPool.sendMessage when a reconnect fails. The text names the host and port.
   */
  public UndeliveredMessageException(String message) {
    super(message);
  }

}
