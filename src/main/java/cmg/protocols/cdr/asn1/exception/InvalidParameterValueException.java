package cmg.protocols.cdr.asn1.exception;

/**
 * Thrown when a value of the event does not fit the ASN.1 type of its field.
 */
public class InvalidParameterValueException extends Exception {

    public InvalidParameterValueException(String message) {
        super(message);
    }

    public InvalidParameterValueException(String message, Throwable cause) {
        super(message, cause);
    }

}
