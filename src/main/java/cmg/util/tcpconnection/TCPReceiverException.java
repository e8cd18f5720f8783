package cmg.util.tcpconnection;

/**
 * This is exception class used to throw the exception each time when the TCP
 * receiver could not be started or stopped.
 * 
 */
public class TCPReceiverException extends Exception {

    private static final long serialVersionUID = 145565068374973293L;

    /**
     * The constructor
     */
    public TCPReceiverException() {
        // Neither a message nor a cause is set, so getMessage returns null.
        super();
    }

    /**
     * The constructor
     * 
     * @param message
     */
    public TCPReceiverException(final String message) {
        super(message);
    }

    /**
     * The constructor
     * 
     * @param cause
     */
    public TCPReceiverException(final Throwable cause) {
        // The detail message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * The constructor
     * 
     * @param message
     * @param cause
     */
    public TCPReceiverException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
