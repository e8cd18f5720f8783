/*
 * Carries out the JAAS LoginModule steps against the local user manager: login gathers name,
 * password and client application through a three-slot callback array, then authenticates them
 * with the UserManager taken from the Services registry. commit adds a UserPrincipal for the name
 * to the subject, abort undoes an uncommitted or a committed login, and logout clears the
 * subject's principals. mSucceeded, mCommitSucceeded and mUserName carry state between these
 * calls, so they rely on the order initialize, login, then commit or abort. The callback layout
 * matches what UserCallbackHandler answers.
 */
package cmg.services.usermgmt.jaas;

import cmg.services.Services;
import cmg.services.UserManager;
import cmg.services.usermgmt.ClientApplication;
import cmg.services.usermgmt.jaas.fw.UserPrincipal;

import com.ericsson.cm.common.usermanagement.exception.UserLoginException;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class UserLoginModule implements LoginModule {

    // initial state
    private Subject mSubject;

    private CallbackHandler mCallbackHandler;

    // configurable option
    private boolean mDebug = false;

    // the authentication status
    private boolean mSucceeded = false;

    private boolean mCommitSucceeded = false;

    // user name
    private String mUserName;

    public UserLoginModule() {
        int i = 0;
    }

    public void initialize(final Subject parSubject, final CallbackHandler parCallbackHandler,
                           final Map<String, ?> parSharedState,
                           final Map<String, ?> parOptions) {

        mSubject = parSubject;        
        mCallbackHandler = parCallbackHandler;
        // Only the text "true", in any letter case, enables the debug messages; an absent option
        // yields null and leaves debug off.
        mDebug = "true".equalsIgnoreCase((String) parOptions.get("debug"));
    }

    public boolean login() throws LoginException {

        if (mCallbackHandler == null)
            throw new LoginException("Error: CallbackHandler cannot be null");

        // Slot order must match UserCallbackHandler: name 0, password 1, client application 2.
        Callback[] aCallbacks = new Callback[3];
        aCallbacks[0] = new NameCallback("User Name: ");
        aCallbacks[1] = new PasswordCallback("Password: ", false);
        aCallbacks[2] = new TextInputCallback("Client Application");

        char[] aTmpPassword = null;
        try {

            mCallbackHandler.handle(aCallbacks);
            mUserName = ((NameCallback) aCallbacks[0]).getName();            
            // PasswordCallback.getPassword returns a copy, so the array kept here still holds the
            // password after clearPassword wipes the callback's own copy.
            aTmpPassword = getPassword((PasswordCallback)aCallbacks[1]);
            
            ((PasswordCallback) aCallbacks[1]).clearPassword();

        } catch (IOException aIOException) {
            // Handler failures surface as LoginException; the IOException message is kept, e.g.
            // the wrong-count text from UserCallbackHandler.
            throw new LoginException(aIOException.getMessage());
        } catch (UnsupportedCallbackException aUnsupportedCallbackException) {
            throw new LoginException("Error: "
                + aUnsupportedCallbackException.getMessage());
        }

        // The client application text from slot 2 is parsed back with ClientApplication.fromString
        // before authentication.
        if(isValidUser(aTmpPassword, 
                       ClientApplication.fromString( ((TextInputCallback)aCallbacks[2]).getText()))){
            
            if (mDebug)
                System.out.println("UserLoginModule: Authentication succeeded");
            
            // This flag is what lets commit add the principal afterwards.
            mSucceeded = true;
            
            return true;
        } else {
            if (mDebug)
                System.out
                    .println("UserLoginModule: Authentication failed");

            mSucceeded = false;
            mUserName = null;
            
            throw new FailedLoginException("Unable to login");
        }
    }

    /**
     * A callback whose password was never set returns null; an empty array is substituted so that
     * new String(password) in isValidUser has an array to read.
     */
    private char[] getPassword(PasswordCallback callback) {
        
        char[] aTmpPassword = callback.getPassword();        
        if(null != aTmpPassword)
            return aTmpPassword;
        else 
            return  new char[0];
    }

    public boolean commit() throws LoginException {

        // Commit acts only after a successful login; the name becomes a UserPrincipal and is then
        // cleared, and mCommitSucceeded tells abort that the subject was changed.
        if (!mSucceeded)
            return false;

        mSubject.getPrincipals().add(new UserPrincipal(mUserName));
        mUserName = null;
        mCommitSucceeded = true;
        return true;
        
    }

    public boolean abort() throws LoginException {

        // No successful login returns false, an uncommitted login only resets state, and a
        // committed one is undone through logout.
        if (!mSucceeded)
            return false;
        else if (mSucceeded && !mCommitSucceeded) {

            mSucceeded = false;
            mUserName = null;

        } else {

            logout();
        }

        return true;
    }

    public boolean logout() throws LoginException {

        // clear empties the subject's whole principal set, not only the principal commit added.
        mSubject.getPrincipals().clear();
        mSucceeded = false;
        mCommitSucceeded = false;
        mUserName = null;

        return true;

    }
    

    /**
     * Returns true when authenticate returns normally; any exception from the registry lookup or
     * the authenticate call is rethrown wrapped in UserLoginException.
     */
    private boolean isValidUser(char[] password, ClientApplication clientApp) throws LoginException {
        
        try {
            UserManager userManager = (UserManager) Services.getRegistry()
            .getManager(UserManager.class);

            // mUserName must already hold the name from the name callback, so this runs only after
            // login has read it.
            userManager.authenticate(mUserName, new String(password), clientApp);
            return true;
        } catch(Exception e) {
            throw new UserLoginException(e);
        }      
    }
}
