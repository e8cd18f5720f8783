package cmg.services.usermgmt;

/**
 * The UserLoggedInException is thrown when the user is already logged in.
 */
public class UserLoggedInException extends Exception {

    /**
     * Fixed serialization version. Changing it breaks deserialization with peers that still use
     * the old value.
     */
    private static final long serialVersionUID = 5989232821266068938L;

    /**
     * Construct an UserLoggedInException which preserves a message to further describe the exception.
     *
     * @param parMessage The message to be preserved.
     **/
    public UserLoggedInException(String parMessage) {
        super(parMessage);
    }

}
