package cmg.services.usermgmt;

import cmg.services.RemoteBoundComponent;
import cmg.services.UserManagerImpl;
import cmg.services.UserSession;
import cmg.services.VM;
import cmg.services.security.SecureRemoteObject;
import cmg.services.usermgmt.jaas.UserCallbackHandler;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.usermanagement.exception.UserLoginException;

import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Authenticates the user and provides the session for the user, if authenticated.
 */

public class RemoteLoginImpl extends SecureRemoteObject implements RemoteLogin, RemoteBoundComponent {
	private final Logger logger;
	private final UserManagerImpl userManager;
	private final URI uri;

	public RemoteLoginImpl(UserManagerImpl userManager, Logger logger, URI uri) {
		this.logger = logger;
		this.userManager = userManager;
		this.uri = uri;
	}

	/**
	 * Tries to authenticate the user. If authenticated returns the reference of UserSession.
	 *
	 * @param userName
	 *            Username to authenticate the user.
	 * @param password
	 *            Password to authenticate the user.
	 * @param vm
	 *            Reference of cmg.services.VM of the calling client.
	 * @param clientData
	 *            Client data.
	 * @return UserSession On successful authentication UserSession shall be returned otherwise UserLoginException will be thrown.
	 * @exception UserLoginException
	 *                if the login fails.
	 */
	@Override
	public UserSession openSession(String userName, String password, VM vm, ClientData clientData) throws RemoteException, UserLoginException {
		// Stays null only if an exception is thrown, because every failure path below throws.
		UserSession mUserSession = null;

		/*First step is setting up the user context */
		URL aURLPath = this.getClass().getClassLoader().getResource("cmg/services/usermgmt/jaas/login.conf");
		/*The sytem property needs to be replaced in order to get the file through classloader*/
		System.setProperty("java.security.auth.login.config", aURLPath.toString().replace("%20", " "));
		// The JAAS configuration is taken from login.conf on this class's classpath. If the
		// resource is absent, getResource returns null and the call throws NullPointerException.
		// Spaces appear as %20 in the resource URL and are turned back into spaces. The system
		// property is JVM-wide and is overwritten on every call.
		LoginContext mLoginContext;

		// The JAAS login must succeed before the user manager opens a session, so no session
		// exists for a rejected login.
		try {
			/*
			 *This login context is to login the user
			 */
			mLoginContext = new LoginContext("OnlineMediation", new UserCallbackHandler(userName, password, clientData.getClientApplication()));
			/*On successful login a Principals are assigned to the subject*/
			mLoginContext.login();
			/* The Subject represents grouping of related information for a single entity, such as a person.*/
			Subject mSubject = mLoginContext.getSubject();
			/* Principals in a Subject represent security properties or logical attributes of that Subject.*/
			mSubject.getPrincipals();
			/* Invoking openSession of UserManagerImpl with the username/password*/
			mUserSession  = userManager.openSession(userName, password, vm, clientData);
		} catch (ServiceNotAvailableException e) {
			// Unavailable configuration is reported to the remote caller with the
			// SERVICE_UNAVAILABLE reason instead of as a generic failure.
			throw new UserLoginException(e, UserLoginException.Reason.SERVICE_UNAVAILABLE);
		} catch (UserLoginException e) {
			// Rethrown unchanged so its original reason reaches the client without being wrapped
			// again.
			throw e;
		} catch (javax.security.auth.login.LoginException e) {
			// Any other JAAS failure is logged and then converted into a UserLoginException for
			// the remote caller.
			logger.log(Level.WARNING, "Login attempt failed", e);
			if ((Object) e instanceof UserLoginException) {
				UserLoginException l = (UserLoginException) (Object) e;
				throw l;
			} else {
				throw new UserLoginException(e);
			}
		}

	return mUserSession;
	}

	@Override
	public URI getUri() {
		return uri;
	}

}
