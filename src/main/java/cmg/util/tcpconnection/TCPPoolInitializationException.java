package cmg.util.tcpconnection;

/**
 * TCPPoolInitalizationException will be thrown when a pool could not be created
 * for the given host
 * 
 * 
 */
public class TCPPoolInitializationException extends Exception {
    /**
     * This is the generated class id required for serialization.
     */
    private static final long serialVersionUID = -5634656420664513434L;

    /**
     * @param e
     *            the IllegalArgumentException.
     */
    public TCPPoolInitializationException(final IllegalArgumentException e) {
        // Only an IllegalArgumentException can be the cause here, and its toString becomes the
        // message.
        super(e);
    }

    public TCPPoolInitializationException(final String message) {
        super(message);
    }

    /**
     * Any Exception can be the cause with this constructor.
     */
    public TCPPoolInitializationException(final String s, final Exception e) {
        super(s, e);
    }

}
