/*
 * Wraps one received byte chunk for ResponseProcessor's queue; the array isn't copied.
 */
package cmg.stdapp.abm;

public class ResponseMessageContainer {
    private final byte[] theMessage;

    public ResponseMessageContainer(final byte[] aMessage) {
        theMessage = aMessage;
    }

    public byte[] getTheMessage() {
        return theMessage;
    }
}
