/*
 * Walks the JAAS login-module steps for a remote manager: initialize stores the subject and
 * handler and reads the debug option, login asks the handler for name, password, client
 * application and manager URI and resolves the URI over RMI, and commit, abort and logout change
 * the subject's principals and the status flags. The four callbacks are built in the order
 * RemoteLoginCallbackHandler's position constants expect. mSucceeded, mCommitSucceeded and
 * mUserName carry state from login to commit or abort, so the calls must come in that order.
 */
package cmg.services.usermgmt.jaas;

import cmg.services.usermgmt.RemoteLogin;
import cmg.services.usermgmt.jaas.fw.UserPrincipal;

import java.rmi.Naming;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class RemoteLoginModule {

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

    public void initialize(final Subject subject,
                           final CallbackHandler callbackHandler,
                           final Map<Object, Object> sharedState,
                           final Map<Object, Object> options) {

        mSubject = subject;
        mCallbackHandler = callbackHandler;
        // Only the text "true", in any letter case, turns debug on; a missing option yields null,
        // which equalsIgnoreCase treats as unequal.
        mDebug = "true".equalsIgnoreCase((String)options.get("debug"));
    }

    public boolean login() throws LoginException {

        if(mCallbackHandler == null)
            throw new LoginException("Error: CallbackHandler cannot be null");

        Callback userName = new NameCallback("User Name: ");
        Callback password = new PasswordCallback("Password: ", false);
        Callback app = new TextInputCallback("Client Application:");
        Callback uri = new TextInputCallback("Manager uri:");
        
        
        // Order matches RemoteLoginCallbackHandler: name 0, password 1, client application 2,
        // manager URI 3.
        Callback[] aCallbacks = {
            userName, password, app, uri
        };

        try {

            // Any Throwable from the handler, the casts or the lookup below reaches the catch and
            // is rethrown as a LoginException that keeps the original message and cause.
            mCallbackHandler.handle(aCallbacks);
            mUserName = ((NameCallback) userName).getName();
            new String(((PasswordCallback) password)
                .getPassword());
            ((PasswordCallback) password).clearPassword();
           // The manager URI text is resolved through the RMI registry with Naming.lookup; a
           // malformed URI, an unbound name or a result that is not a RemoteLogin all throw into
           // the catch.
           RemoteLogin login = (RemoteLogin)Naming.lookup( ((TextInputCallback) uri).getText());
        } catch (Throwable th) {
            LoginException x = new LoginException(
                                                  "Authentication failed. Error: "
                                                      + th.getMessage());
            x.initCause(th);
            throw x;
        }

        if(mSucceeded) {
            if(mDebug)
                System.out.println("RemoteLoginModile: Authentication succeeded");
            
            return mSucceeded;
        } else {
            
            if (mDebug)
                System.out.println("RemoteLoginModile: Authentication failed");

            mSucceeded = false;
            // Clearing the name keeps a failed attempt from leaving a value that commit could turn
            // into a principal.
            mUserName = null;

            throw new FailedLoginException("Unable to login");
        }
    }

    public boolean commit() throws LoginException {

        // Commit acts only after a successful login; the name becomes a UserPrincipal on the
        // subject and is then cleared, and mCommitSucceeded tells abort that the subject was
        // changed.
        if(!mSucceeded)
            return false;

        mSubject.getPrincipals().add(new UserPrincipal(mUserName));
        mUserName = null;
        mCommitSucceeded = true;
        return true;
    }

    public boolean abort() throws LoginException {

        // Three cases: no successful login returns false, a login not yet committed only resets
        // state, and a committed login is undone through logout.
        if(!mSucceeded) {
            return false;
        } else if(mSucceeded && !mCommitSucceeded) {
            mSucceeded = false;
            mUserName = null;
        } else {
            logout();
        }
        return true;
    }

    public boolean logout() throws LoginException {

        // clear empties the subject's whole principal set, not only the UserPrincipal that commit
        // added.
        mSubject.getPrincipals().clear();
        mSucceeded = false;
        mCommitSucceeded = false;
        mUserName = null;
        return true;

    }
}
