/*
 * Checked exception thrown by each password rule check so validation stops at the first failed
 * rule. It carries the ResultCode that isValidPassword returns to its caller.
 */
package cmg.services.usermgmt.pwdcheck;

import cmg.services.usermgmt.ResultCode;

/**
 * Class to represent the invalid password exception.
 * 
 */
public class InvalidPasswordException extends Exception {

    private static final long serialVersionUID = -6609863925902537975L;
    private final ResultCode errorCode;

    public InvalidPasswordException(final String expMessage,
                                       final ResultCode errorcode) {
        super(expMessage);
        errorCode = errorcode;
    }

    /**
     * @return the errorCode
     */
    public ResultCode getErrorCode() {
        return errorCode;
    }
}
