/*
 * Keeps a state as a long bitmask of the flags declared in State and gives subclasses shared bit
 * operations, equality and naming. Subclasses write the protected state field directly. Equality
 * and hashing depend only on that value, so two states with the same mask are equal whatever their
 * subclass. Names are produced by walking the State.states array and naming each flag present in
 * the mask.
 */
package cmg.services.state;

import java.io.Serializable;

/**
 * Bitmask based state.
 */
public abstract class AbstractState implements State, Serializable {

    private static final long serialVersionUID = -1781803618492666028L;

        /**
         * Starts as UNINITIALIZED, which is 0, meaning no bits are set.
         */
        protected long state = UNINITIALIZED;

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            // Only the masks are compared, so a ServerState and a ManagerState with equal bits
            // count as equal.
            if (o instanceof AbstractState)
                return ((AbstractState) o).getState() == getState();
            return false;
        }
    

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, so flags above bit 31, such as LOCAL_CONFIG,
        // still change the hash.
        return (int) (this.state ^ (this.state >>> 32));
    }

    /**
     * Expects exactly one flag: 0 gives UNINITIALIZED, and a mask with several bits matches no
     * branch and yields UNKNOWN.
     */
    protected static String getBitName(long bit) {
        String theName = "UNKNOWN";
        if (bit == UNINITIALIZED) {
            theName = "UNINITIALIZED";
        }
        else if (bit == UNASSIGNED) {
            theName = "UNASSIGNED";
        }
        else if (bit == ASSIGN_LOCKED) {
            theName = "ASSIGN_LOCK";
        }
        else if (bit == STOPPED) {
            theName = "STOPPED";
        }
        else if (bit == STARTED) {
            theName = "STARTED";
        }
        else if (bit == ASSIGNING) {
            theName = "ASSIGNING";
        }
        else if (bit == STARTING) {
            theName = "STARTING";
        }
        else if (bit == STOPPING) {
            theName = "STOPPING";
        }
        else if (bit == DRAINING) {
            theName = "DRAINING";
        }
        else if (bit == EDIT_LOCKED) {
            theName = "EDIT_LOCKED";
        }
        else if (bit == INTERNALLY_LOCKED) {
            theName = "INTERNALLY_LOCKED";
        }
        else if (bit == MODIFIED) {
            theName = "MODIFIED";
        }
        else if (bit == SERVER_CONNECTED) {
            theName = "SERVER_CONNECTED";
        }
        else if (bit == MANAGER_CONNECTED) {
            theName = "MANAGER_CONNECTED";
        }
        else if (bit == CONFIGURATION_PROTECTED) {
            theName = "CONFIGURATION_PROTECTED";
        }
        else if (bit == PROTECTED_EDIT_ALLOWED) {
            theName = "PROTECTED_EDIT_ALLOWED";
        } 
        else if (bit == LOCAL_CONFIG) {
              theName = "LOCAL_CONFIG";
        }
        else {
            theName = "UNKNOWN";
        }

        return theName;
    }

    public static String getStateNames(long aStateMask) {
        StringBuilder theNames = new StringBuilder();

        // Names appear in the order of the states array, not in bit order, so STARTED|MODIFIED
        // (2064) gives "STARTED, MODIFIED". UNINITIALIZED is 0 and never matches, so a mask of 0
        // gives an empty string.
        for (long s : states) {
            if ((s & aStateMask) != 0) {
                // The separator is added only before the second and later names.
                theNames.append(theNames.length() > 0 ? ", " : "");
                theNames.append(AbstractState.getBitName(s));
            }
        }

        return theNames.toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return AbstractState.getStateNames(state);
    }

    /**
     * @return The current state.
     */
    public long getState() {
        return this.state;
    }

    /**
     * Sets or clears the indicated state.
     */
    public void setState(long stateMask, boolean enable) {
        // Clearing first means enable=false removes every bit in stateMask and enable=true sets
        // them all, whatever they were before.
        this.state &= ~stateMask; // clear state
        if (enable) {
            this.state |= stateMask;
        }
    }

    /**
     * Checks to see if a state is set.
     * @return true if the state is set.
     */
    public boolean isStateEnabled(long aState) {
        // True only when every bit of aState is set; an aState of 0 is always reported as enabled.
        return ((state & aState) == aState);
    }

}
