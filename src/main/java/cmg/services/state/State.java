/*
 * Declares the single-bit flags that the state classes combine into a long mask, plus the states
 * array that the naming code walks in order.
 */
package cmg.services.state;

public interface State {
    long UNINITIALIZED = 0;
    long UNASSIGNED = 1 << 1;
    long ASSIGN_LOCKED = 1 << 2;
    long STOPPED = 1 << 3;
    long STARTED = 1 << 4;
    long ASSIGNING = 1 << 5;
    long STARTING = 1 << 6;
    long STOPPING = 1 << 7;
    long DRAINING = 1 << 8;
    long EDIT_LOCKED = 1 << 9;
    long INTERNALLY_LOCKED = 1 << 10;
    long MODIFIED = 1 << 11;
    long SERVER_CONNECTED = 1 << 13;
    long MANAGER_CONNECTED = 1 << 14;

    /**
     * 1L is needed for shifts past 31: as an int, 1 << 36 would wrap to 1 << 4 and collide with
     * STARTED.
     */
    long LOCAL_CONFIG = 1L << 36;
    long CONFIGURATION_PROTECTED = 1L << 38;
    long PROTECTED_EDIT_ALLOWED = 1L << 39;

    /**
     * The order here sets the order of names in getStateNames output, and a flag missing from this
     * array is never named.
     */
    final long[] states = { UNINITIALIZED, ASSIGN_LOCKED, UNASSIGNED, STOPPED, STARTED,
            ASSIGNING, STARTING, STOPPING, DRAINING, EDIT_LOCKED, INTERNALLY_LOCKED, MODIFIED,
            SERVER_CONNECTED, MANAGER_CONNECTED,  LOCAL_CONFIG,
            CONFIGURATION_PROTECTED, PROTECTED_EDIT_ALLOWED};
}
