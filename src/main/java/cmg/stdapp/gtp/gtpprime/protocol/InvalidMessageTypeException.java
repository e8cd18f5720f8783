package cmg.stdapp.gtp.gtpprime.protocol;

/**
 * Exception to be thrown when the message type received is not a valid type
 */
public class InvalidMessageTypeException extends Exception {

    /**
     * Fixed so that serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 5573266369395093805L;

    /**
     * Default constructor for InvalidMessageTypeException
     */
    public InvalidMessageTypeException() {

    }

    /**
     * Constructor for InvalidMessageTypeException
     * 
     * @param message
     *            message to be sent in the exception
     */
    public InvalidMessageTypeException(String message) {
        super(message);
    }
    
    /**
     * Constructor for InvalidMessageTypeException
     * 
     * @param cause
     *            Throwable object specifying the reason for the exception
     */
    public InvalidMessageTypeException(Throwable cause) {
        // The detail message becomes the cause's toString(), or null when the cause is null.
        super(cause);
    }
    
    /**
     * Constructor for InvalidMessageTypeException
     * 
     * @param message
     *            message to be sent in the exception
     * @param cause
     *            Throwable object specifying the reason for the exception
     */
    public InvalidMessageTypeException(String message, Throwable cause) {
        super(message, cause);
    }

}
