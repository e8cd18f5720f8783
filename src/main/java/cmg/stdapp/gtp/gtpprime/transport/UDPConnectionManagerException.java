package cmg.stdapp.gtp.gtpprime.transport;

/**
 * This type indicates that error occured during the creation/sending of individual
 * UDP request/response message
 */
public class UDPConnectionManagerException extends Exception {

    /**
     * Equal to the value in MessageTooLongException. The value only has to match between versions
     * of the same class.
     */
    private static final long serialVersionUID = 9169824475204933403L;

    /**
     * Constructor for UDPConnectionManagerException
     */
    public UDPConnectionManagerException() {

    }

    /**
     * Constructor for UDPConnectionManagerException
     * 
     * @param message
     *            the String that contains a detail message
     */
    public UDPConnectionManagerException(String message) {
        super(message);
    }

    /**
     * Constructor for UDPConnectionManagerException
     * 
     * @param cause
     *            Throwable object indicating the reason for the exception
     */
    public UDPConnectionManagerException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor for UDPConnectionManagerException
     * 
     * @param message
     *            the String that contains a detail message
     * @param cause
     *            Throwable object indicating the reason for the exception
     */
    public UDPConnectionManagerException(String message, Throwable cause) {
        super(message, cause);
    }

}
