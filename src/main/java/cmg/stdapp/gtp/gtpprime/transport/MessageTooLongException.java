package cmg.stdapp.gtp.gtpprime.transport;

/**
 * Exception to indicate that the message size to be transmitted is too long.
 */
public class MessageTooLongException extends Exception {

    private static final long serialVersionUID = 9169824475204933403L;

    /**
     * Constructor for MessageTooLongException
     */
    public MessageTooLongException() {

    }

    /**
     * Constructor for MessageTooLongException
     * 
     * @param message
     *            the String that contains a detail message
     */
    public MessageTooLongException(String message) {
        super(message);
    }
    
    /**
     * Constructor for MessageTooLongException
     * 
     * @param cause
     *            Throwable object indicating the reason for the exception
     */
    public MessageTooLongException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor for MessageTooLongException
     * 
     * @param message
     *            the String that contains a detail message
     * @param cause
     *            Throwable object indicating the reason for the exception
     */
    public MessageTooLongException(String message, Throwable cause) {
        super(message, cause);
    }
}
