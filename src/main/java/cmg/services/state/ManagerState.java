/*
 * Tracks a manager's connection with the MANAGER_CONNECTED bit of the AbstractState mask.
 */
package cmg.services.state;

/**
 * Connection state of a manager.
 */
public class ManagerState extends AbstractState {

    private static final long serialVersionUID = -7395044069734768082L;

    public ManagerState(long aState) {
        this.state = aState;
    }

    public long setConnected() {
        this.state |= MANAGER_CONNECTED;
        return this.state;
    }

    public long clearConnected() {
        // Resets the whole mask to 0, so every flag is removed, not only MANAGER_CONNECTED.
        this.state = 0;
        return this.state;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
