package cmg.protocols.cdr.asn1.exception;

/**
 * Thrown when a data unit cannot be encoded, wrapping the cause.
 */
public class EncodingException extends Exception {

    public EncodingException(Throwable cause) {
        super(cause);
    }

}
