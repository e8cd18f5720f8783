/*
 * Unchecked wrapper for reflection and instantiation failures raised during cloning.
 */
package cmg.protocols.cdr.cloner;

public class CloningException extends RuntimeException {

    public CloningException(Exception e) {
        super(e);
    }
}
