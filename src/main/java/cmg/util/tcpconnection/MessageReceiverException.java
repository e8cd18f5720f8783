package cmg.util.tcpconnection;

/**
 * This is the exception class defined for MessageReader interface
 * 
 */
public class MessageReceiverException extends Exception {

    /**
     * UID generated
     */
    private static final long serialVersionUID = -8840219876365616232L;

    /**
     * The constructor
     */
    public MessageReceiverException() {
        // Neither a message nor a cause is set, so getMessage returns null.
        super();
    }

    /**
     * The constructor
     * 
     * @param message
     */
    public MessageReceiverException(final String message) {
        super(message);
    }

    /**
     * The constructor
     * 
     * @param cause
     */
    public MessageReceiverException(final Throwable cause) {
        // The detail message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * The constructor
     * 
     * @param message
     * @param cause
     */
    public MessageReceiverException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
