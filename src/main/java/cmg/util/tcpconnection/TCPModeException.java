package cmg.util.tcpconnection;

/**
 * This is the exception class used to generate exception for any inconsistency
 * while initialization of TCP.
 * 
 */
public class TCPModeException extends Exception {

    private static final long serialVersionUID = 4783924351018273477L;

    /**
     * The constructor
     */
    public TCPModeException() {
        // Neither a message nor a cause is set, so getMessage returns null.
        super();
    }

    /**
     * The constructor
     * 
     * @param message
     */
    public TCPModeException(final String message) {
        super(message);
    }

    /**
     * The constructor
     * 
     * @param cause
     */
    public TCPModeException(final Throwable cause) {
        // The detail message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * The constructor
     * 
     * @param message
     * @param cause
     */
    public TCPModeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
