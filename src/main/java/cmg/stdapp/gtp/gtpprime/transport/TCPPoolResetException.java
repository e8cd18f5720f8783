package cmg.stdapp.gtp.gtpprime.transport;

/**
 * Exception to be thrown when there is an failure in resetting the TCP connection pool
 */
public class TCPPoolResetException extends Exception {

    private static final long serialVersionUID = -6667849928657062711L;

    /**
     * Constructor for TCPPoolResetException
     */
    public TCPPoolResetException() {
        
    }
    
    /**
     * Constructor for TCPPoolResetException
     * 
     * @param message
     *            the String that contains a detail message
     */
    public TCPPoolResetException(String message) {
        super(message);
    }
    
    /**
     * Constructor for TCPPoolResetException
     * 
     * @param cause
     *            Throwable object indicating the reason for the exception
     */
    public TCPPoolResetException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructor for TCPPoolResetException
     * 
     * @param message
     *            the String that contains a detail message
     * @param cause
     *            Throwable object indicating the reason for the exception
     */
    public TCPPoolResetException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor for TCPPoolResetException. Both arguments are ignored.
     * 
     * @param string
     *            unused
     * @param message
     *            unused
     */
    public TCPPoolResetException(String string, String message) {

    }
}
