package cmg.protocols.cdr.asn1.exception;

/**
 * Thrown when an ASN.1 definition cannot be parsed, wrapping the cause.
 */
public class ParserException extends Exception {

    public ParserException(Throwable cause) {
        super(cause);
    }

}
