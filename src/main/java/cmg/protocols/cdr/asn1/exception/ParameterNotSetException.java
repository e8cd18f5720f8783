/*
 * Checked exception that the type classes' populateValues throw when a non-optional field has no
 * parameter in the MapEvent; each constructor passes its message and cause straight to Exception.
 */
package cmg.protocols.cdr.asn1.exception;

public class ParameterNotSetException extends Exception {

    public ParameterNotSetException() {

    }

    public ParameterNotSetException(String message) {
        super(message);
    }

    public ParameterNotSetException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParameterNotSetException(Throwable cause) {
        super(cause);
    }

}
