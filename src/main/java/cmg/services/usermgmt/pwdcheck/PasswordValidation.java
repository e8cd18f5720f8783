/*
 * Contract for two password checks that report their outcome as a ResultCode instead of throwing.
 * One check applies a full set of configured rules to a proposed password, and the other tests the
 * password against passwords stored for the user.
 */
package cmg.services.usermgmt.pwdcheck;

import cmg.services.usermgmt.ResultCode;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

import java.rmi.RemoteException;

/**
 * Interface for Password Validation
 * 
 */
public interface PasswordValidation {
    ResultCode isValidPassword(final PwdSettings pwdSettings,
            final String userName, final String oldpassword,
            final String newpassword, final String retypePassword)
            throws ServiceNotAvailableException, RemoteException;
    ResultCode isUsedInHistory(final PwdSettings pwdSettings,
                               final String userName, final String newPassword)
        throws ServiceNotAvailableException, RemoteException;
}
