package cmg.services.usermgmt;

/**
 * This enum contains the modes of how the user session needs to be terminated.
 */
public enum SessionLockMode {


    /**
     * If this mode is set, the whole GUI interface will freeze until the user logs in again to unlock screen
     */
    Lock,

    /**
     * If this mode is set, the whole GUI interface will be black and user will be logged out.
     */
    LockBlack,

    /**
     * If this mode is set, the whole GUI interface will terminate and user will be logged out.
     */
    Terminate

}
