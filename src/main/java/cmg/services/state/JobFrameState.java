/*
 * AbstractState for a job frame, with helpers for the internally-locked and modified flags. Each
 * set and clear first ANDs the mask with a fixed constant, keeping only the bits that constant
 * covers and dropping all other flags. The setters then add their own flag, and every helper
 * returns the resulting mask.
 */
package cmg.services.state;

/**
 * State and conditional function wrapper.
 * 
 */
public class JobFrameState extends AbstractState {

    private static final long serialVersionUID = -4684405734328431597L;

    public JobFrameState(long aState) {
        this.state = aState;
    }
    
    public long setInternallyLocked(){
        // Bits outside 0x21e are dropped before INTERNALLY_LOCKED is added, so other flags set
        // earlier are removed as well.
        this.state &= 0x21e; // clear all other assignments    
        this.state |= INTERNALLY_LOCKED;
        return this.state;
    }
    public long clearInternallyLocked(){
        // Applies the same mask as setInternallyLocked but adds no bit afterwards.
        this.state &= 0x21e; // clear all other assignments
        return this.state;
    }
    
    public boolean isInternallyLocked(){
        return (this.state & INTERNALLY_LOCKED) == INTERNALLY_LOCKED;
    }
    
    public boolean isModified(){
        return (this.state & MODIFIED) == MODIFIED;
    }
    
    public long setModified(){
        // Uses the wider mask 0x61e, then adds MODIFIED.
        this.state &= 0x61e;
        this.state |= MODIFIED;
        return this.state;
    }
    public long clearModified(){
        this.state &= 0x61e;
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
