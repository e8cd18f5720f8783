package cmg.util.tcpconnection;

/**
 * This exception class is used to indicate exceptions of the TCP connection
 * manager.
 * 
 * 
 */
public class TCPConnectionManagerException extends Exception {

    private static final long serialVersionUID = 6920134440302866082L;

    /**
     * The constructor
     */
    public TCPConnectionManagerException() {
        // Neither a message nor a cause is set, so getMessage returns null.
        super();
    }

    /**
     * The constructor
     * 
     * @param message
     */
    public TCPConnectionManagerException(final String message) {
        super(message);
    }

    /**
     * The constructor
     * 
     * @param cause
     */
    public TCPConnectionManagerException(final Throwable cause) {
        // The detail message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * The constructor
     * 
     * @param message
     * @param cause
     */
    public TCPConnectionManagerException(final String message,
            final Throwable cause) {
        super(message, cause);
    }

}
