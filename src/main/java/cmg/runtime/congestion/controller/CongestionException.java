package cmg.runtime.congestion.controller;

/**
 * This class is used when congestion control disallows an action of system call.
 */
public class CongestionException extends Exception {
    /** Generated seial version UID */
    private static final long serialVersionUID = -5811492681691270834L;

    /**
     * @param mess The detail message.
     */
    public CongestionException(String mess) {
        // Carries only a message and chains no cause, so the message alone has to describe the
        // refusal.
        super(mess);
    }
    
    
}
