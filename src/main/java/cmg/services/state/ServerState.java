/*
 * Mask-based server state with a setter, a reset and a test for the SERVER_CONNECTED bit.
 */
package cmg.services.state;

/**
 * Connection state of a server, kept as a bitmask.
 */
public class ServerState extends AbstractState {

    private static final long serialVersionUID = -985787245890325098L;

    public ServerState(long aState) {
        this.state = aState;
    }

    public long setConnected() {
        this.state |= SERVER_CONNECTED;
        return this.state;
    }

    public long clearConnected() {
        // Zeroes the whole mask, so any other flag is lost along with SERVER_CONNECTED.
        this.state = 0;
        return this.state;
    }

    public boolean isConnected() {
        // True only while SERVER_CONNECTED is set, whatever other bits are present.
        return ((state & SERVER_CONNECTED) == SERVER_CONNECTED);
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
