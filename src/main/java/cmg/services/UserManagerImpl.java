package cmg.services;

import cmg.services.config.TextEditorProperty;
import cmg.services.event.EventManagerImpl;
import cmg.services.event.filter.DefaultEventFilter;
import cmg.services.events.GuiSessionTimeoutChangedEvent;
import cmg.services.events.SendMessageEvent;
import cmg.services.events.TerminateSessionEvent;
import cmg.services.events.UserEvent;
import cmg.services.events.UserEventConstants;
import cmg.services.jca.VerifySignatures;
import cmg.services.jca.util.DecodeException;
import cmg.services.jca.util.EncodeException;
import cmg.services.jca.util.VerificationException;
import cmg.services.security.SecureRemoteObject;
import cmg.services.usermgmt.AuthPwdSettings;
import cmg.services.usermgmt.AuthSystemSettings;
import cmg.services.usermgmt.ClientApplication;
import cmg.services.usermgmt.ClientData;
import cmg.services.usermgmt.LegalNoticeSettings;
import cmg.services.usermgmt.ResultCode;
import cmg.services.usermgmt.SessionLockMode;
import cmg.services.usermgmt.TerminationReason;
import cmg.services.usermgmt.UserConstants;
import cmg.services.usermgmt.UserLocker;
import cmg.services.usermgmt.UserUnlocker;
import cmg.services.usermgmt.pwdcheck.PasswordValidation;
import cmg.services.usermgmt.pwdcheck.PasswordValidationImpl;
import cmg.services.usermgmt.pwdcheck.PwdSettings;
import cmg.services.usermgmt.userpropertiesupdate.UserPropertiesUpdater;
import cmg.services.usermgmt.userupdate.UserUpdater;
import cmg.stdapp.airnable.protocol.Timer;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.usermanagement.exception.UserLoginException;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The UserManager class encapsulates and handles user authentication.
 *         <p>
 * The UserManager is the heart of the user management service. It handles the requests to add, delete and
 * modify a user from the user administrator, an authentication if a user tries to log in, a change of
 * password, etc.
 * </p>
 * The main responsibility though is to hand out a session object when the user logs in, see
 * {@link #openSession}. The session object contains all information about the user.
 * @see UserSession
 */
@SuppressWarnings("serial")
public class UserManagerImpl extends SecureRemoteObject implements UserManager, SessionBrokenNotifier {
	private static final String SECRET = "v4";
	private static final String PWD_ENC_ALG = "MD5";

	private final Logger myLogger;
	private static final String LOGGER_NAMESPACE = "module.User Management.User Manager";
	/** The settings for password and authenticate - logging in. */
	private PwdSettings thePwdSettings = null;
	private final PasswordValidation validatePwd;

	// Files that are used in order to keep track of user information.
	private final String usersFileName;
	private final String mPublicKeyFileName;
	private final String mSignatureFileName;
	private final String mPropertiesFileName;
	private final String mPropPubKeyFileName;
	private final String mPropSigFileName;

	private final SessionBrokenNotifier mySessionBrokenNotifier = new SessionBrokenNotifierImpl();

	private LegalNoticeSettings myLegalNoticeSettings;

	/** The event manager that delivers events to the user sessions. */
	private EventManagerImpl eventManager;

	/** Hashtable which holds all the user sessions. */
	final private static Hashtable<String, UserSession> sessions = new Hashtable<String, UserSession>();

	/**
	 * Constructor for the UserManager. Sets up the user files, reads the settings and starts the background
	 * tasks.
	 */
	UserManagerImpl(EventManagerImpl evtMgr) throws RemoteException, ServiceNotAvailableException,
			EncodeException, DecodeException {
		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
		myLogger.info("UserManager created...");
		eventManager = evtMgr;
		// Create files and directories if needed
		String etcPath = Services.getEtcPath();
		File etcDir = new File(etcPath);
		if (!etcDir.exists()) {
			if (!etcDir.mkdir()) {
				myLogger.log(Level.WARNING, "Directory does not exist and unable to create it, " + etcPath);
			}
		}
		// Initialize file names
		usersFileName = etcPath + File.separator + "users.ini";
		mPublicKeyFileName = etcPath + File.separator + "userPubKey.pub";
		mSignatureFileName = etcPath + File.separator + "userSig.sig";
		mPropertiesFileName = etcPath + File.separator + "user" + File.separator + "UserProperties.ini";
		mPropPubKeyFileName = etcPath + File.separator + "user" + File.separator + "userPropPubKey.pub";
		mPropSigFileName = etcPath + File.separator + "user" + File.separator + "userPropSig.sig";

		validatePwd = new PasswordValidationImpl(myLogger, usersFileName, mPublicKeyFileName,
				mSignatureFileName);

		// Create a task for watching the dead VMs
		Scheduler.add(new WatchVMTask());

		File userIni = null;
		// Checks users.ini file is there or not, if not, shutdown the services.
		userIni = new File(usersFileName);
		if (!userIni.exists()) {
			System.err
					.println("Error: File " + userIni.getAbsolutePath()
							+ " is corrupt or missing, shutting down the manager.");
			try {
				Services.getManager().terminate(true);
			} catch (PermissionException pex) {
				myLogger.severe("Cannot shutdown manager as user file is missing or corrupt");
			} catch (Exception ex) {
				myLogger.severe("Cannot shutdown manager as user file is missing or corrupt");
			}
		} else {
			// Checks users.ini is encoded
			File userFile = new File(mSignatureFileName);
			if (userFile.exists()) {
				// Just check if older entries are there in file
				IniFile file = new IniFile(usersFileName);
				String value = file.getValue("OVERALL_PROPERTIES", "systemprop");
				if (value != null) {
					// If older entries are there in file then delete them.
					file.deleteValue("OVERALL_PROPERTIES", "systemprop");
					try {
						file.saveFile();
					} catch (IOException e) {
						myLogger.log(Level.SEVERE, "Failed to save users inifile " + usersFileName, e);
					}
					// Encode file.
					encodeUserFile();
					encodeUserPropertiesFile();
				}
				decodeUserFile();
			}
		}
		// Verify and migrate user file
		UserUpdater userUpdater = new UserUpdater(this, myLogger);
		userUpdater.migrateUser(new IniFile(usersFileName));

		setDefaultUserPropertiesFile();
		// Initialize userproperties file
		File userPropFile = new File(mPropertiesFileName);
		if (!userPropFile.exists()) {
			System.err
					.println("Error: File UserProperties.ini is corrupt or missing, shutting down the manager.");
			// Just shutdown the manager here
			try {
				Services.getManager().terminate(true);
			} catch (PermissionException pex) {
				// ignore
			} catch (Exception ex) {
				// ignore
			}
		} else {
			// Check if userproperties is encoded
			File userFile = new File(mPropSigFileName);
			if (userFile.exists()) {
				decodeUserPropertiesFile();
			}
		}

		UserPropertiesUpdater userPropUpdater = new UserPropertiesUpdater(this, myLogger);
		userPropUpdater.migrateUser(new IniFile(mPropertiesFileName));

		encodeUserFile(); // If some changes are done with users.ini then encode it
		encodeUserPropertiesFile();
		readUserPropertiesFile();
		// This thread is responsible for locking the user
		UserLocker locker = new UserLocker(this, myLogger);
		locker.start();
		// This task is responsible for unlocking the user
		UserUnlocker unlocker = new UserUnlocker(this, myLogger);
		Scheduler.add(unlocker);
	}

	/**
	 * Opens a user session and associates the client to the session. The user must provide the user and
	 * password
	 * settings available in the database. If not the method will throw an UserLoginException.
	 * @param userName
	 *            The user's name
	 * @param password
	 *            The user's password
	 * @param vm
	 *            The client's virtual machine id
	 * @param clientData
	 *            The client's system information relevant for the Audit Trail
	 * @return A newly created user session for the specified user
	 * @throws RemoteException
	 * @throws UserLoginException
	 *             if the username and/or password is wrong
	 */
	@Override
	public synchronized UserSession openSession(String userName, String password, VM vm,
			ClientData clientData) throws RemoteException, IllegalArgumentException,
			ServiceNotAvailableException, UserLoginException {
		UserSession session = null;
		try {
			User user = checkAndGetUser(userName, password);
			if (user.needChangePass()) // User is first time login, need to change password.
			{
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Password of user [" + user.getName() + "] has been expired.");
				}
				throw new UserLoginException("Change pass: last changed:"
						+ user.getLastTimePasswordChangedLong(), UserLoginException.Reason.PASSWORD_EXPIRED);
			}
			user.setHost(vm.getHost());
			setUserValue(user.getName(), "last_host", user.getHost());

			String ipAddress = getClientIpAddress();

			// This bit needs to be synchronized against user update & delete
			// so that the updates / deletions can terminate sessions
			// within the synch block
			synchronized (sessions) {
				session = new UserSession(user, vm, ipAddress, clientData, eventManager.createChannel());
				eventManager.register(session.getEventChannel(), new DefaultEventFilter(), session
						.getVMId());
				sessions.put(vm.getId(), session);
			}
			setLoginSuccess(user);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("User [" + userName + "] logged in successfully.");
			}
			Services.notify(userName, NotificationId.USER_LOGGED_IN, userName, "");
		} catch (IllegalArgumentException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGIN,
					UserEventConstants.Outcome.FAILURE, "User failed to log in for reason: "
							+ e.getMessage(), UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (RemoteException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGIN,
					UserEventConstants.Outcome.FAILURE, "User failed to log in for reason: "
							+ e.getMessage(), UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (ServiceNotAvailableException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGIN,
					UserEventConstants.Outcome.FAILURE, "User failed to log in for reason: "
							+ e.getMessage(), UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (EncodeException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGIN,
					UserEventConstants.Outcome.FAILURE, "User failed to log in for reason: "
							+ e.getMessage(), UserEvent.encloseAsSystemComponent(true, null)));
			throw new UserLoginException(e.getMessage(), e);
		} finally {
			try {
				encodeUserFile();
			} catch (EncodeException e) {
				Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGIN,
						UserEventConstants.Outcome.FAILURE, "User failed to log in for reason: "
								+ e.getMessage(), UserEvent.encloseAsSystemComponent(true, null)));
				throw new UserLoginException(e.getMessage(), e);
			}
		}

		Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGIN,
				UserEventConstants.Outcome.SUCCESS, "User session initiated", UserEvent
						.encloseAsSystemComponent(true, null)));
		return session;
	}

	/**
	 * @return String ipAddress This method returns IP address of the client from where user has logged in
	 */
	private String getClientIpAddress() {
		String ipAddress;
		try {
			ipAddress = getClientHost();
		} catch (ServerNotActiveException e) {
			ipAddress = "Unknown IP";
		}
		return ipAddress;
	}

	/**
	 * Authenticates a user without opening a session.
	 * @param userName
	 *            String user name
	 * @param password
	 *            String user password
	 * @param clientApplication
	 *            the client application
	 * @throws RemoteException
	 * @throws UserLoginException
	 */
	@Override
	public void authenticate(String userName, String password, ClientApplication clientApplication)
			throws RemoteException, UserLoginException, ServiceNotAvailableException {
		checkAndGetUser(userName, password);
	}

	/**
	 * @param userName
	 *            String user name
	 * @param password
	 *            String user password
	 * @throws UserLoginException
	 *             if authentication fails
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 */
	private User checkAndGetUser(String userName, String password) throws UserLoginException,
			ServiceNotAvailableException, RemoteException {
		User user = null;
		Map<String, UserSession> userSessionMap = getUserSession();
		if (userSessionMap != null) {
			for (UserSession userSession : userSessionMap.values()) {
				if (userName.equals(userSession.getUser().getName())) {
					Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGIN,
							UserEventConstants.Outcome.FAILURE, "User <" + userName
									+ "> already logged in.", UserEvent.encloseAsSystemComponent(true, null)));
					throw new UserLoginException("User already logged in",
							UserLoginException.Reason.ALREADY_LOGGED_IN);
				}
			}
		}
		// Get the user, check for locking status.
		user = getUser(userName, password);
		if (user == null) {
			throw new UserLoginException(UserLoginException.Reason.NO_SUCH_USER);
		} else if (user.isLocked()) {
			throw new UserLoginException("User locked", UserLoginException.Reason.USER_LOCKED);
		}
		return user;
	}

	/**
	 * Updates last login and invalid password attempts.
	 * @param user
	 * @throws ServiceNotAvailableException
	 * @throws RemoteException
	 */
	private void setLoginSuccess(User user) throws ServiceNotAvailableException, RemoteException {
		user.userLoggedIn();
		IniFile users = new IniFile(usersFileName);
		if (users.findSubjectLine(user.getName(), true) == -1) {
			return;
		}
		setAndSaveUserFile(users, user.getName(), "last_logged_in", Long.toString(User
				.getCurrentTime()));
		users.setValue(user.getName(), "loginAttempts", "0");
		users.deleteValue(user.getName(), "first_login");
		users.setValue(user.getName(), "next_login", String.valueOf(false));
		try {
			users.saveFile();
		} catch (IOException e) {
			throw new ServiceNotAvailableException("Could not update user file.");
		}
	}

	/**
	 * Adds a new user to the system. If the password doesn't comply with the password settings the
	 * validation result is returned. The passwords are
	 * stored as hash-values. When the password is checked the input password is passed through the same
	 * hashing
	 * algoritm and is compared with the hash stored in the user table.
	 * @param user
	 *            The user whose advanced properties are stored for the new user
	 * @param password
	 *            The users password. Will be hashed immediately when stored into the table.
	 * @throws IOException
	 *             if it fails to write the user table to the file
	 * @throws ServiceNotAvailableException
	 * @throws PermissionException
	 *             if the caller has not the rights to add users
	 */
	@Override
	public synchronized ResultCode createUser(String name, String password, int rights,
			Object passwordConstraints, User user) throws IllegalArgumentException, PermissionException,
			IOException, ServiceNotAvailableException, EncodeException, DecodeException {
		checkPermission("CREATE USER");
		decodeUserFile();

		if (name == null || name.equals("")) {
			return ResultCode.USERNAME_MISSING;
		}
		if (isAlreadyUser(name)) {
			return ResultCode.USERNAME_EXISTING;
		}

		ResultCode result = validatePwd.isValidPassword(thePwdSettings, name, null, password, null);
		if (result != ResultCode.OK) {
			return result;
		}

		addUser(name, password, rights, false); // false for the last parameter means this is a new user.
		setAdvanced(user);
		encodeUserFile();
		return ResultCode.OK;
	}

	/**
	 * @param name
	 * @return true if user is already existed else false.
	 */
	private boolean isAlreadyUser(String name) {
		IniFile users = new IniFile(usersFileName);
		if (users.findSubjectLine(name, true) == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Adds a new user to the user table, or updates an existing one. The passwords
	 * are
	 * stored as hash-values. When the password is checked the input password is passed through the same
	 * hashing
	 * algoritm and is compared with the hash stored in the user table.
	 * @param update
	 *            true if an existing user is updated, false if a new user is added
	 * @throws IllegalArgumentException
	 *             if the user exists when adding, or doesn't exist when updating
	 * @throws IOException
	 *             if it fails to write the user table to the file
	 * @throws ServiceNotAvailableException
	 */
	private void addUser(String name, String password, int rights, boolean update)
			throws IllegalArgumentException, IOException, ServiceNotAvailableException {

		IniFile users = new IniFile(usersFileName);
		if (!update && users.findSubjectLine(name, true) != -1) {
			Services.raise(new UserEvent(UserEventConstants.Action.ADD_USER, UserEvent
					.encloseAsUser(name), UserEventConstants.Outcome.FAILURE,
					"Failed to add user. User already exists.", UserEvent.encloseAsSystemComponent(true,
							null)));
			throw new IllegalArgumentException("User already exist");
		}
		if (update && users.findSubjectLine(name, true) == -1) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(name),
					UserEventConstants.Outcome.FAILURE, "Failed to update user. User doesn't exist.",
					UserEvent.encloseAsSystemComponent(true, null)));
			throw new IllegalArgumentException("User doesn't exist");
		}

		try {
			users.setValue(name, "password", encrypt(password + rights + SECRET));
		} catch (ServiceNotAvailableException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.ADD_USER,
					UserEvent.encloseAsUser(name), UserEventConstants.Outcome.FAILURE,
					"Failed to add user. Reason " + e.getMessage(), UserEvent.encloseAsSystemComponent(true,
							null)));
			throw e;
		}

		users.setValue(name, "rights", Integer.toBinaryString(rights));

		if (thePwdSettings.isPwdChangeAtFirstLogin()) {
			users.setValue(name, "first_login", "true");
		} else {
			users.setValue(name, "first_login", "false");
		}

		users.setValue(name, "last_logged_in", "");
		users.setValue(name, "loginAttempts", "0");
		users.setValue(name, "user_creation_date", Long.toString(User.getCurrentTime()));
		users.setValue(name, "password_changed", Long.toString(User.getCurrentTime()));

		try {
			users.saveFile();
		} catch (IOException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.ADD_USER,
					UserEvent.encloseAsUser(name), UserEventConstants.Outcome.FAILURE,
					"Failed to add user. Reason " + e.getMessage(), UserEvent.encloseAsSystemComponent(true,
							null)));
			throw e;
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("User [" + name + "] added by the user administrator.");
		}
		if (update) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER,
					UserEvent.encloseAsUser(name), UserEventConstants.Outcome.SUCCESS,
					"User added successfully", UserEvent.encloseAsSystemComponent(true, null)));
		} else {
			Services.raise(new UserEvent(UserEventConstants.Action.ADD_USER,
					UserEvent.encloseAsUser(name), UserEventConstants.Outcome.SUCCESS,
					"User added successfully", UserEvent.encloseAsSystemComponent(true, null)));
		}
		Services.notify(name, NotificationId.USER_ADDED, name, "");
	}

	/**
	 * Changes the calling user's password. If the credential verification returns true the old password is
	 * replaced by the new one.
	 * @param oldPassword
	 *            the old password.
	 * @param newPassword
	 *            the newPassword to set.
	 * @throws IllegalArgumentException
	 *             if credentials are not verified.
	 * @throws ServiceNotAvailableException
	 *             if a problem writing to the user table occurs.
	 */
	@Override
	public synchronized void changePassword(String oldPassword, String newPassword)
			throws IllegalArgumentException, ServiceNotAvailableException {
		try {
			changePassword("", oldPassword, newPassword);
		} catch (PermissionException e) {

		}
	}

	@Override
	public synchronized void setPassword(String userName, String newPassword) throws IllegalArgumentException,
			ServiceNotAvailableException, PermissionException {
		changePassword(userName, null, newPassword);
	}

	private void changePassword(String userName, String oldPassword, String newPassword)
			throws IllegalArgumentException, ServiceNotAvailableException, PermissionException {

		User user = null;
		try {
			user = getUser(getClientVMId());
		} catch (ServerNotActiveException e1) {
			// do nothing
		}
		if (userName.isEmpty() && user == null) {
			throw new IllegalArgumentException("Can't change password when not logged in");
		}
		String name = userName.isEmpty() ? user.getName() : userName;
		// Check that the user exists.
		IniFile users = new IniFile(usersFileName);
		if (users.findSubjectLine(name, true) == -1) {
			throw new ServiceNotAvailableException("");
		}
		int rights = getOriginalRights(users, name);
		if (oldPassword == null) // change pass without providing old password, means admin changing password.
		{
			checkPermission("CHANGE OWN PASSWORD");
		} else {
			String refPassword = users.getValue(name, "password");
			String encryptedPwd = encrypt(oldPassword + rights + SECRET);
			if (!refPassword.equals(encryptedPwd)) {
				throw new IllegalArgumentException("Wrong old password");
			}
		}

		try {
			setAndSaveUserFile(users, name, "password", encrypt(newPassword + rights + SECRET));
			users.setValue(name, "password_changed", Long.toString(User.getCurrentTime()));
			if (user == null || user.getName().equals(name)) {
				users.deleteValue(name, "first_login");
			}

			users.saveFile();
		} catch (Exception e) {
			throw new ServiceNotAvailableException("Could not update password: " + e);
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Password for user [" + userName + "] updated.");
		}
		Services.notify(userName, NotificationId.USER_UPDATED, "Password for user [" + userName + "]", "");
	}

	/**
	 * Changes a users 'user rights' and/or its personal properties. The changes are stored in the internal
	 * user table and written to the properties file. The caller must have the permission to modify users.
	 * @param user
	 *            the user variable to change
	 * @param adminName
	 *            the name of the administrator making the change
	 * @throws IllegalArgumentException
	 *             if the caller is not in a remote call
	 * @throws ServiceNotAvailableException
	 *             if the user hasn't been added yet
	 * @throws PermissionException
	 *             if the caller has not the required rights
	 */
	@Override
	public synchronized void changeRole(User user, String adminName) throws IllegalArgumentException,
			ServiceNotAvailableException, PermissionException, EncodeException, DecodeException {

		try {
			decodeUserFile();
		} catch (DecodeException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(user
					.getName()), UserEventConstants.Outcome.FAILURE, "Failed to update user.", UserEvent
					.encloseAsSystemComponent(true, null)));
			throw e;
		}

		try {
			getUser(getClientVMId());
		} catch (ServerNotActiveException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(user
					.getName()), UserEventConstants.Outcome.FAILURE, "Failed to update user.", UserEvent
					.encloseAsSystemComponent(true, null)));
			throw new IllegalArgumentException("Can't change rights when not logged in");
		}

		try {
			checkPermission("MODIFY USER");
		} catch (PermissionException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(user
					.getName()), UserEventConstants.Outcome.FAILURE, "Failed to update user.", UserEvent
					.encloseAsSystemComponent(true, null)));
			throw e;
		}

		IniFile users = new IniFile(usersFileName);
		if (users.findSubjectLine(user.getName(), true) == -1) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(user
					.getName()), UserEventConstants.Outcome.FAILURE, "Failed to update user.", UserEvent
					.encloseAsSystemComponent(true, null)));
			throw new ServiceNotAvailableException();
		}

		users.setValue(user.getName(), "rights", Integer.toBinaryString(user.getRights()));
		users.setValue(user.getName(), "dept", user.getDepartment());
		users.setValue(user.getName(), "phone", user.getPhoneNumber());
		users.setValue(user.getName(), "email_id", user.getEmailAddress());

		try {
			users.saveFile();
		} catch (IOException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(user
					.getName()), UserEventConstants.Outcome.FAILURE, "Failed to update user.", UserEvent
					.encloseAsSystemComponent(true, null)));
			throw new ServiceNotAvailableException(e.getMessage());
		}
		try {
			encodeUserFile();
		} catch (EncodeException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(user
					.getName()), UserEventConstants.Outcome.FAILURE, "Failed to update user.", UserEvent
					.encloseAsSystemComponent(true, null)));
			throw e;
		}

		// A change to or from rights 4, or a demotion, ends the user's session
		if ((user.getOldRights() == User.USER_ADMIN_RIGHTS || user.getRights() == User.USER_ADMIN_RIGHTS
				|| user.getOldRights() > user.getRights())
				&& user.getOldRights() != user.getRights()) {
			terminateSession(user.getName(), user, TerminationReason.DEMOTED, 5);
		} else if (user.getOldRights() != user.getRights()) {
			SendMessageEvent messageEvent = null;
			ArrayList<String> aUser = new ArrayList<String>();
			aUser.add(user.getName());
			String message = "Your role has been changed from " + User.getRightsAsString(user.getOldRights()) + " to " + User.getRightsAsString(user.getRights()) + ". \n The new role will take effect from next login ";
			messageEvent = new SendMessageEvent(aUser, message, adminName, false);
			Services.raise(messageEvent);
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Properties for user [" + user.getName() + "] updated.");
		}
		Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER, UserEvent.encloseAsUser(user
				.getName()), UserEventConstants.Outcome.SUCCESS, "User updated successfully", UserEvent
				.encloseAsSystemComponent(true, null)));
		Services.notify(user.getName(), NotificationId.USER_UPDATED, "Properties for user ["
				+ user.getName() + "]", "");
	}

	/**
	 * Removes a user from the system. It also removes the user from persistent memory immediately.
	 * @param name
	 *            The user to be removed from the persistent user table (user.ini)
	 * @throws IllegalArgumentException
	 *             if the name doesn't exist
	 * @throws ServiceNotAvailableException
	 * @throws IOException
	 *             if the users file cannot be saved.
	 * @throws PermissionException
	 * @throws EncodeException
	 * @throws DecodeException
	 */
	@Override
	public synchronized void deleteUser(String name) throws ServiceNotAvailableException,
			IllegalArgumentException, PermissionException, IOException, DecodeException, EncodeException {

		try {
			checkPermission("DELETE USER");
			decodeUserFile();
			IniFile users = new IniFile(usersFileName);
			if (users.findSubjectLine(name, true) < 0) {
				Services.raise(new UserEvent(UserEventConstants.Action.REMOVE_USER, UserEvent
						.encloseAsUser(name), UserEventConstants.Outcome.FAILURE,
						"Failed to remove user. User doesn't exist.", UserEvent.encloseAsSystemComponent(
								true, null)));
				throw new IllegalArgumentException("Unknown user: " + name);
			}
			users.deleteSubject(name);
			users.saveFile();
			encodeUserFile();
			terminateSession(name, null, TerminationReason.DELETED, 5);
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("User [" + name + "] deleted by the user administrator.");
			}
		} catch (PermissionException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.REMOVE_USER, UserEvent.encloseAsUser(name),
					UserEventConstants.Outcome.FAILURE, "Failed to remove user. Reason " + e.getMessage(),
					UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (EncodeException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.REMOVE_USER, UserEvent.encloseAsUser(name),
					UserEventConstants.Outcome.FAILURE, "Failed to remove user. Reason " + e.getMessage(),
					UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (IOException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.REMOVE_USER, UserEvent.encloseAsUser(name),
					UserEventConstants.Outcome.FAILURE, "Failed to remove user. Reason " + e.getMessage(),
					UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		}
		Services.raise(new UserEvent(UserEventConstants.Action.REMOVE_USER, UserEvent.encloseAsUser(name),
				UserEventConstants.Outcome.SUCCESS, "Successfully removed user.", UserEvent
						.encloseAsSystemComponent(true, null)));
		Services.notify(name, NotificationId.USER_DELETED, name, "");
	}

	/**
	 * Check for the caller host's authorization to call the method task.
	 * @param task
	 *            the name of the method to verify.
	 * @throws PermissionException
	 */
	private void checkPermission(String task) throws PermissionException {
		// the vm attempting to call the method.
		try {
			User user = getUser(getClientVMId());
			if (user == null || !user.hasPermission(task)) {
				throw new PermissionException("Not authorized");
			}
		} catch (ServerNotActiveException e) {
			// thrown if the thread is not in the middle of an incoming remote method call.
			throw new PermissionException("Not authorized");
		}
	}

	/**
	 * Finds the user of name name and verifies the password. Failed attempts are counted and the user is
	 * locked when too many attempts have failed.
	 * @param name
	 *            the name of the user to find.
	 * @param password
	 *            user supplied password
	 * @return The user found in the user table or null
	 * @throws UserLoginException
	 * @throws ServiceNotAvailableException
	 * @throws RemoteException
	 */
	public User getUser(String name, String password)
			throws UserLoginException, ServiceNotAvailableException, RemoteException {
		IniFile users = new IniFile(usersFileName);
		User user = null;
		if (users.findSubjectLine(name, true) != -1) {
			try {
				// get the user, check for locking status.
				int originalRights = getOriginalRights(users, name);
				user = new User(name, getRights(users, name));

				String refPassword = users.getValue(name, "password");
				String digestedPwd = encrypt(password + originalRights + SECRET);
				int theLoginAttempts = Integer.parseInt(users.getValue(name, "loginAttempts"));
				user.setLoginFailedAttempts(theLoginAttempts);
				if (refPassword.equals(digestedPwd)) {
					readAdvanced(users, name, user);
				} else {
					if (theLoginAttempts > thePwdSettings.getMaxLoginAttempts() - 1) {
						// Lock the user
						long currentTime = System.currentTimeMillis();
						user.setLocked(true);
						user.setLockingDate(currentTime);
						setAndSaveUserFile(users, user.getName(), "locking_date", Long
								.toString(currentTime));
						setAndSaveUserFile(users, user.getName(), "locked", Boolean
								.toString(true));
						if (myLogger.isLoggable(Level.FINER)) {
							myLogger.finer("User [" + user.getName() + "] has been locked. Reason: "
									+ "Login attempts failure.");
						}
						Services.notify(user.getName(), NotificationId.USER_LOCKED, "User ["
								+ user.getName() + "] because of " + "Login attempts failure.", "");
						throw new UserLoginException("Too many login attempts.",
								UserLoginException.Reason.USER_LOCKED);
					}
					theLoginAttempts = theLoginAttempts + 1;
					user.setLoginFailedAttempts(theLoginAttempts);
					setAndSaveUserFile(users, user.getName(), "loginAttempts", Integer
							.toString(theLoginAttempts));
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer("Login failed for user [" + name
								+ "]. Reason: Invalid username or password.");
					}
					Services.notify(name, NotificationId.USER_LOGIN_FAILURE, "user [" + name + "] due to "
							+ "Invalid username or password.", "");
					return null;
				}
			} finally {
				try {
					encodeUserFile();
				} catch (EncodeException e) {
					e.printStackTrace();
				}
			}
			return user;
		}
		try {
			encodeUserFile();
		} catch (EncodeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reset invalid password attempts.
	 * @param name
	 * @throws EncodeException
	 */
	@Override
	public void resetLoginAttempts(String name) throws EncodeException {
		IniFile users = new IniFile(usersFileName);
		setAndSaveUserFile(users, name, "loginAttempts", "0");
		encodeUserFile();
	}

	/**
	 * Gets a the rights of the active user associated to the client host.
	 * @return Gets the rights of the user, 0 if not logged in.
	 */
	@Override
	public int getRights(String VMId) {
		User user = getUser(VMId);
		if (null == user) {
			return 0;
		} else {
			return user.getRights();
		}
	}

	/**
	 * Get the user associated to the client host.
	 * @return Returns the user of the VM specified or null if no such user logged in
	 */
	@Override
	public synchronized User getUser(String VMId) {
		if (VMId == null) {
			return null;
		}
		UserSession session = null;
		synchronized (sessions) {
			session = sessions.get(VMId);
		}
		return (session == null ? null : session.getUser());
	}

	/**
	 * Lists all users in the system
	 * @return the users in the system
	 * @throws RemoteException
	 */
	@Override
	public synchronized User[] listUsers() throws RemoteException, ServiceNotAvailableException {
		IniFile f = new IniFile(usersFileName);
		String[] subjects = f.getSubjects();

		if (subjects == null || subjects.length == 0) {
			return null;
		}

		List<User> users = new ArrayList<User>();
		for (String subject : subjects) {
			// getSubjects returns subject and subjectproperties as well, so skip that
			if (subject.equals("OVERALL_PROPERTIES"))
				continue;
			String rightsStr = f.getValue(subject, "rights");
			int rights = null != rightsStr ? Integer.parseInt(rightsStr, 2) : 0;
			final User user = new User(subject, rights);
			users.add(user);
			readAdvanced(f, subject, user);
		}
		return users.toArray(new User[0]);
	}

	/**
	 * Sets the value of the other fields when a new user will be added or an existing user is changed.
	 * @param user
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 */
	private void setAdvancedDefault(User user) throws RemoteException, ServiceNotAvailableException {
		long currentTime = User.getCurrentTime();
		user.setPasswordChanged(currentTime);
		user.userLoggedIn();
		user.setLocked(false);
	}

	/**
	 * Set the other fields from the file.
	 * @param userFile
	 * @param subject
	 * @param user
	 * @throws IllegalArgumentException
	 * @throws ServiceNotAvailableException
	 * @throws RemoteException
	 */
	private void readAdvanced(IniFile userFile, String subject, User user)
			throws IllegalArgumentException, RemoteException, ServiceNotAvailableException {
		if (subject != null && !subject.equals("")) {
			String passChangeDate = userFile.getValue(subject, "password_changed");
			if (passChangeDate != null && !passChangeDate.equals("")) {
				user.setPasswordChanged(Long.parseLong(passChangeDate));
			}

			String userLocked = userFile.getValue(subject, "locked");
			if (userLocked != null && !userLocked.equals("")
					&& (userLocked.equals("true") || userLocked.equals("false"))) {
				user.setLocked(Boolean.parseBoolean(userLocked));
			}

			String firstLogin = userFile.getValue(subject, "first_login");
			if (firstLogin != null && firstLogin.equals("true")) {
				user.setFirstLogin(true);
			} else {
				user.setFirstLogin(false);
			}

			String department = userFile.getValue(subject, "dept");
			if (department != null && !department.equals("")) {
				user.setDepartment(department);
			}

			String phoneNumber = userFile.getValue(subject, "phone");
			if (phoneNumber != null && !phoneNumber.equals("")) {
				user.setPhoneNumber(phoneNumber);
			}

			String emailId = userFile.getValue(subject, "email_id");
			if (emailId != null && !emailId.equals("")) {
				user.setEmailAddress(emailId);
			}

			String lastLoggedInDate = userFile.getValue(subject, "last_logged_in");
			if (lastLoggedInDate != null && !lastLoggedInDate.equals("")) {
				user.setLastLoggedInDate(Long.parseLong(lastLoggedInDate));
			}
			
			String lastHost = userFile.getValue(subject, "last_host");
			if (lastHost != null ) {
				user.setLastHost(lastHost);
			}

			String userCreationDate = userFile.getValue(subject, "user_creation_date");
			if (userCreationDate != null && !userCreationDate.equals("")) {
				user.setUserCreationDate(Long.parseLong(userCreationDate));
			}

			String nextLogin = userFile.getValue(subject, "next_login");
			if (nextLogin != null && nextLogin.equals("true")) {
				user.setNextLogin(true);
			} else {
				user.setNextLogin(false);
			}

			String lockingDate = userFile.getValue(subject, "locking_date");

			if (lockingDate != null && !"".equalsIgnoreCase(lockingDate)) {
				user.setLockingDate(Long.parseLong(lockingDate));
			}

		} else {
			setAdvancedDefault(user);
		}
	}

	/**
	 * Encrypt the password.
	 * @param password
	 *            the password to encrypt
	 * @return the encrypted password.
	 * @throws ServiceNotAvailableException
	 */
	@Override
	public String encrypt(String password) throws ServiceNotAvailableException {
		try {
			MessageDigest md = MessageDigest.getInstance(PWD_ENC_ALG);
			md.update(password.getBytes());
			return asHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			myLogger.severe("MD5 algorithm missing in JVM. Unable to encrypt.");
			throw new ServiceNotAvailableException();
		}
	}

	// --------------------------------- INNER CLASS ---------------------------------

	/**
	 * Task that monitors the VMs on a regular basis to make sure they are alive.
	 */
	class WatchVMTask extends SchedulableTask {

		long execTime;

		public WatchVMTask() {
			execTime = System.currentTimeMillis() + (5 * 1000);
		}

		/* Implementation of SchedulableTask */
		public void execute() {

			// also pings it and unregister the objects if the
			// VM is dead.
			if (removeUserSession(null, TerminationReason.UNDEFINED)) {
				System.gc();
			}
			execTime = System.currentTimeMillis() + (1 * 1000);
		}

		/* Implementation of SchedulableTask */
		public long getNextPlannedExecTime() {
			return execTime;
		}
	}

	/**
	 * Removes the sessions of the given user, or, if userName is null, the sessions whose event channel
	 * is no longer alive.
	 * @param userName
	 * @param reason
	 * @return true if any session was removed
	 */
	private synchronized boolean removeUserSession(String userName, TerminationReason reason) {

		Map<String, UserSession> tempSessions = null;
		synchronized (sessions) {
			tempSessions = (Hashtable<String, UserSession>) sessions.clone();
		}

		// Should not synchronize outside the loop
		List<UserSession> toRemove = new LinkedList<UserSession>();
		for (Map.Entry<String, UserSession> entry : tempSessions.entrySet()) {
			UserSession session = entry.getValue();
			if (session != null) {
				String vmId = entry.getKey();
				String uName = session.getUser().getName();
				if (userName != null) {
					if (uName.equals(userName)) {
						toRemove.add(session);
						if (myLogger.isLoggable(Level.FINER)) {
							myLogger.finer("Session for User [" + uName + "] has been terminated.");
						}
						if (reason == TerminationReason.LOGGED_OUT) {
							Services.notify(uName, NotificationId.USER_LOGGED_IN_CEASED, "User [" + uName
									+ "] has logged out.", "");
						} else {
							Services.notify(uName, NotificationId.USER_LOGGED_IN_CEASED, "Session for User ["
									+ uName + "] has been terminated.", "");
						}
					}
					continue;
				}
				String ipAdress = session.getIpAdress();
				try {
					if (!session.getEventChannel().isAlive()) {
						toRemove.add(session);
						if (myLogger.isLoggable(Level.FINER)) {
							myLogger.finer("Session for User [" + uName + "] is being terminated by Manager, "
									+ "since there is no one to poll events from Manager for this session.");
						}
					}
				} catch (RemoteException e) {
					toRemove.add(session);
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer("Session for User [" + uName + "] has been terminated.");
					}
					Services.notify(uName, NotificationId.USER_LOGGED_IN_CEASED, "User [" + uName
							+ "] has logged out.", "");
					try {
						mySessionBrokenNotifier.notify(ipAdress);
					} catch (Exception ae) {
						myLogger.severe("Could not release potential locks for " + vmId);
					}
				}
			}
		}

		synchronized (sessions) {
			for (UserSession session : toRemove) {
				try {
					eventManager.unregister(session.getEventChannel());
				} catch (Exception e) {
					myLogger.log(Level.WARNING, "Failed to unregister user session '"
							+ session.getVMId() + "', user '" + session.getUserName() + "'", e);
				}
				try {
					UnicastRemoteObject.unexportObject(session.getEventChannel(), true);
				} catch (NoSuchObjectException e) {
					myLogger.log(Level.WARNING, "Failed to unexport user session '" + session.getVMId()
							+ "', user '" + session.getUserName() + "'", e);
				}
			}
			return sessions.values().removeAll(toRemove);
		}
	}

	/**
	 * Converts the hash to HEX format.
	 * @param hash
	 *            The bytes to convert
	 * @return The result as a hex string.
	 */
	private static String asHex(byte hash[]) {
		StringBuilder buf = new StringBuilder(hash.length * 2);

		for (int i = 0; i < hash.length; i++) {
			if (((int) hash[i] & 0xff) < 0x10) {
				buf.append("0");
			}
			buf.append(Long.toString((int) hash[i] & 0xff, 16));
		}

		return buf.toString();
	}

	/**
	 * Sets the other fields of a user, like locked status, department, phone, e-mail and last host.
	 * @param user
	 *            the user variable to change
	 * @throws ServiceNotAvailableException
	 *             if the user hasn't been added yet
	 */
	@Override
	public synchronized void setAdvanced(User user) throws ServiceNotAvailableException, EncodeException {
		IniFile users = new IniFile(usersFileName);
		String userName = user.getName();
		if (users.findSubjectLine(user.getName(), true) == -1) {
			throw new ServiceNotAvailableException("");
		}
		users.setValue(userName, "locked", Boolean.toString(user.isLocked()));
		users.setValue(userName, "password_changed", Long.toString(User.getCurrentTime()));
		users.setValue(userName, "dept", user.getDepartment());
		users.setValue(userName, "phone", user.getPhoneNumber());
		users.setValue(userName, "email_id", user.getEmailAddress());
		users.setValue(userName, "locking_date", Long.toString(System.currentTimeMillis()));
		users.setValue(userName, "last_host", user.getLastHost());
		try {
			users.saveFile();
		} catch (Exception e) {
			throw new ServiceNotAvailableException("Problem saving advanced properties: " + e);
		}
		encodeUserFile();
	}

	/**
	 * Sets value of key to value.
	 * @param userName
	 * @param key
	 * @param value
	 * @throws ServiceNotAvailableException
	 * @throws EncodeException
	 */
	private synchronized void setUserValue(String userName, String key, String value)
			throws ServiceNotAvailableException, EncodeException {
		IniFile users = new IniFile(usersFileName);
		if (users.findSubjectLine(userName, true) == -1) {
			throw new ServiceNotAvailableException("");
		}
		users.setValue(userName, key, value);
		try {
			users.saveFile();
		} catch (Exception e) {
			throw new ServiceNotAvailableException("Problem saving advanced properties: " + e);
		} finally {
			encodeUserFile();
		}
	}

	/**
	 * Validates and sets the password of a user. The input should be in clear text, and the validation shall
	 * be
	 * according to the specified password settings and the password history. If no validation problem is
	 * encountered, the method will set the password to the new one and return ResultCode.OK, otherwise the
	 * validation result is returned.
	 * @param userName
	 *            --> The user name
	 * @param oldPass
	 *            --> The old password
	 * @param newPass
	 *            --> The new password
	 * @param retPass
	 *            --> Retyped new password
	 * @param adminUser
	 *            --> Name of the user who is changing the password
	 * @return Status code (validation result)
	 * @throws DecodeException
	 * @throws EncodeException
	 */
	@Override
	public synchronized ResultCode verifyAndSetPassword(String userName, String oldPass, String newPass,
			String retPass, String adminUser) throws RemoteException, ServiceNotAvailableException,
			EncodeException, DecodeException {
		decodeUserFile();
		try {
			IniFile users = new IniFile(usersFileName);

			int lastIndx = 0;

			ResultCode result = validatePwd.isValidPassword(thePwdSettings, userName, oldPass, newPass,
					retPass);
			if (result != ResultCode.OK) {
				Services.raise(new UserEvent(UserEventConstants.Action.CHANGE_PASSWORD, UserEvent
						.encloseAsUser(userName), UserEventConstants.Outcome.FAILURE,
						"Failed to change password. Reason [ " + result.toString() + "]", UserEvent
								.encloseAsSystemComponent(true, null)));
				return result;
			}

			result = validatePwd.isUsedInHistory(thePwdSettings, userName, newPass);
			if (result == ResultCode.GENERAL) {
				Services.raise(new UserEvent(UserEventConstants.Action.CHANGE_PASSWORD, UserEvent
						.encloseAsUser(userName), UserEventConstants.Outcome.FAILURE,
						"Failed to change password, new passwords can't be recently used passwords.",
						UserEvent.encloseAsSystemComponent(true, null)));
				return ResultCode.PASSWORD_HISTORY_ALREADY_USED;
			}

			String passwordEndIndex = users.getValue(userName, "end_value");
			if (passwordEndIndex != null && thePwdSettings.getPwdHistory() != 0) {
				lastIndx = Integer.parseInt(passwordEndIndex);
				lastIndx++;
				lastIndx = lastIndx % thePwdSettings.getPwdHistory();
			}

			// Store the old password to set it in the password history later
			String newOld = users.getValue(userName, "password");

			setPassword(users, userName, oldPass, newPass, adminUser);

			if (thePwdSettings.getPwdHistory() != 0) {
				users.setValue(userName, "end_value", Integer.toString(lastIndx));
				users.setValue(userName, "history" + lastIndx, newOld);
			}

			// If a user is change own password set firstLogin attribute as false.
			User user = null;
			try {
				user = getUser(getClientVMId());
			} catch (ServerNotActiveException e1) {
				// Do nothing.
			}
			if (user == null || user.getName().equals(userName)) {
				users.deleteValue(userName, "first_login");
				users.setValue(userName, "next_login", String.valueOf(false));
			}
			users.saveFile();
		} catch (RemoteException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.CHANGE_PASSWORD, UserEvent
					.encloseAsUser(userName), UserEventConstants.Outcome.FAILURE,
					"Failed to change password. Reason [" + e.getMessage() + "]", UserEvent
							.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (ServiceNotAvailableException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.CHANGE_PASSWORD, UserEvent
					.encloseAsUser(userName), UserEventConstants.Outcome.FAILURE,
					"Failed to change password. Reason [" + e.getMessage() + "]", UserEvent
							.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (Exception e) {
			Services.raise(new UserEvent(UserEventConstants.Action.CHANGE_PASSWORD, UserEvent
					.encloseAsUser(userName), UserEventConstants.Outcome.FAILURE,
					"Failed to change password. Reason [" + e.getMessage() + "]", UserEvent
							.encloseAsSystemComponent(true, null)));
			return ResultCode.GENERAL;
		}
		encodeUserFile();
		Services.raise(new UserEvent(UserEventConstants.Action.CHANGE_PASSWORD, UserEvent.encloseAsUser(
				userName), UserEventConstants.Outcome.SUCCESS, "Password changed successfully", UserEvent
				.encloseAsSystemComponent(true, null)));
		return ResultCode.OK;
	}

	/**
	 * Tries to read the original right for the given user. If found returns rights else 0.
	 * @param users
	 * @param name
	 * @return Original right for the user.
	 */
	private int getOriginalRights(IniFile users, String name) {
		String rightsStr = users.getValue(name, "org_rights");
		// For backward compatibility, copy the current rights as original rights if they are missing.
		if (rightsStr == null) {
			rightsStr = users.getValue(name, "rights");
			if (rightsStr != null) {
				setAndSaveUserFile(users, name, "org_rights", rightsStr);
			}
		}
		int rights = 0;
		if (rightsStr != null) {
			rights = Integer.parseInt(rightsStr, 2);
		}
		return rights;
	}

	private int getRights(IniFile users, String name) {
		String rightsStr = users.getValue(name, "rights");
		return null != rightsStr ? Integer.parseInt(rightsStr, 2) : 0;
	}

	/**
	 * It is setting new password to the specified user. It does not validate its correctness. The newPassword
	 * is password in clear text.
	 * @throws ServiceNotAvailableException
	 * @throws PermissionException
	 */
	private void setPassword(IniFile users, String name, String oldPassword, String newPassword,
			String adminUser) throws ServiceNotAvailableException, PermissionException {
		int rights = getOriginalRights(users, name);
		if (oldPassword == null) // change pass without providing old password, means admin changing password.
		{
			checkPermission("CHANGE OWN PASSWORD");
		} else {
			String refPassword = users.getValue(name, "password");
			String decryptedPasswd = encrypt(oldPassword + rights + SECRET);
			if (!refPassword.equals(decryptedPasswd)) {
				throw new IllegalArgumentException("Wrong old password");
			}
		}
		try {
			users.setValue(name, "password", encrypt(newPassword + rights + SECRET));
			users.setValue(name, "password_changed", Long.toString(User.getCurrentTime()));
		} catch (Exception e) {
			throw new ServiceNotAvailableException("Couldn't update password: " + e);
		}
		if (oldPassword == null) {
			// If Admin is chnaging password then inform user about it.
			SendMessageEvent messageEvent = null;
			ArrayList<String> aUser = new ArrayList<String>();
			aUser.add(name);
			String message = "Your password has been changed. Please contact the User Admin to get your new password.";
			messageEvent = new SendMessageEvent(aUser, message, adminUser, false);
			Services.raise(messageEvent);
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Password for user [" + name + "] updated");
		}
		Services.notify(name, NotificationId.USER_UPDATED, "Password for user [" + name + "]", "");
	}

	/**
	 * Stores the locked status, failed login attempts and locking date of the user.
	 * @param user
	 * @param userFile
	 *            the user file to write to, or null to open the default one
	 */
	public synchronized void setLockedStatus(User user, IniFile userFile) {
		if (userFile == null) {
			userFile = new IniFile(usersFileName);
		}
		setAndSaveUserFile(userFile, user.getName(), "locked", Boolean.toString(user.isLocked()));
		setAndSaveUserFile(userFile, user.getName(), "loginAttempts", Integer.toString(user
				.getLoginFailedAttempts()));
		setAndSaveUserFile(userFile, user.getName(), "locking_date", Long.toString(user
				.getLockingDate()));
	}

	/**
	 * First checks if file exists at default location. If not then write file with default properties.
	 * @throws ServiceNotAvailableException
	 */
	private void setDefaultUserPropertiesFile() throws ServiceNotAvailableException {
		File userPropertiesFileDir = new File(UserConstants.USER_PROPERTIES_FILE_LOCATION);
		if (userPropertiesFileDir.exists()) {
			if (!userPropertiesFileDir.canWrite()) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Unable to write to " + UserConstants.USER_PROPERTIES_FILE_LOCATION);
				}
				throw new ServiceNotAvailableException("Unable to write to "
						+ UserConstants.USER_PROPERTIES_FILE_LOCATION);
			}
		} else if (!userPropertiesFileDir.mkdir()) {
			myLogger.log(Level.WARNING, "Failed to create directory " + userPropertiesFileDir);
		}

		File userPropFile = new File(UserConstants.USER_PROPERTIES_FILE_LOCATION
				+ "UserProperties.ini");

		if (!userPropFile.exists()) {
			IniFile userProperties = new IniFile(UserConstants.USER_PROPERTIES_FILE_LOCATION
					+ "UserProperties.ini", true);

			AuthSystemSettings.MAX_LOGIN_ATTEMPTS.setValue(userProperties, "10");
			AuthSystemSettings.PWD_CHANGE_REQD.setValue(userProperties, "false");
			AuthSystemSettings.PWD_CHANGE_FREQUENCY.setValue(userProperties, "90");
			AuthSystemSettings.USER_EXPIRY.setValue(userProperties, "false");
			AuthSystemSettings.USER_EXPIRY_TIME.setValue(userProperties, "180");
			AuthSystemSettings.USER_UNLOCK.setValue(userProperties, "false");
			AuthSystemSettings.USER_UNLLOCK_TIME.setValue(userProperties, "10");
			AuthSystemSettings.PWD_CHANGE_AT_FIRST_LOGIN.setValue(userProperties, "false");
			AuthSystemSettings.PWD_HISTORY.setValue(userProperties, "0");
			AuthSystemSettings.GUI_SESSION_TIMEOUT.setValue(userProperties, "false");
			AuthSystemSettings.GUI_SESSION_TIMEOUT_TIME.setValue(userProperties, "10");
			AuthSystemSettings.GUI_SESSION_TIMEOUT_MODE.setValue(userProperties, "Lock");
			AuthSystemSettings.GUI_SHOW_LAST_LOGIN.setValue(userProperties, "false");
			AuthSystemSettings.GUI_LEGAL_NOTICE.setValue(userProperties, TextEditorProperty.encodeValueAsString("IF YOU ARE NOT AN AUTHORIZED USER, PLEASE EXIT IMMEDIATELY"));
			AuthPwdSettings.MINLENGTH.setValue(userProperties, "1");
			AuthPwdSettings.MAXLENGTH.setValue(userProperties, "999");
			AuthPwdSettings.UPPERCASE_REQUIRED.setValue(userProperties, "false");
			AuthPwdSettings.LOWERCASE_REQUIRED.setValue(userProperties, "false");
			AuthPwdSettings.NUMBERS_REQUIRED.setValue(userProperties, "false");
			AuthPwdSettings.NONALPHANUMERIC_REQUIRED.setValue(userProperties, "false");
			AuthPwdSettings.DIFFUSERNAMECHARS.setValue(userProperties, "0");
			AuthPwdSettings.MIRROR_REQUIRED.setValue(userProperties, "false");
			AuthPwdSettings.REPEATING_CHARS.setValue(userProperties, "0");
			AuthPwdSettings.ASCEND_DESCEND.setValue(userProperties, "0");

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger
						.finer("UserProperties.ini created at " + UserConstants.USER_PROPERTIES_FILE_LOCATION
								+ " with default system and password properties.");
			}
		}
	}

	/**
	 * Sets the values for UserProperties.ini file.
	 * @param pwdSettings
	 * @throws Exception
	 */
	private void setUserPropertiesFile(PwdSettings pwdSettings) throws ServiceNotAvailableException,
			Exception {

		String userPropertiesFileName = UserConstants.USER_PROPERTIES_FILE_LOCATION
				+ "UserProperties.ini";
		File userPropertiesFileDir = new File(UserConstants.USER_PROPERTIES_FILE_LOCATION);
		if (userPropertiesFileDir.exists()) {
			if (!userPropertiesFileDir.canWrite()) {
				throw new ServiceNotAvailableException("Unable to write to "
						+ UserConstants.USER_PROPERTIES_FILE_LOCATION);
			}
		} else if (!userPropertiesFileDir.mkdir()) {
			throw new ServiceNotAvailableException("Unable to create "
					+ UserConstants.USER_PROPERTIES_FILE_LOCATION);
		}

		IniFile userProperties = new IniFile(userPropertiesFileName, false);

		AuthSystemSettings.MAX_LOGIN_ATTEMPTS.setValue(userProperties, String.valueOf(pwdSettings
				.getMaxLoginAttempts()));
		AuthSystemSettings.PWD_CHANGE_REQD.setValue(userProperties, String.valueOf(pwdSettings
				.isPwdChangeReqd()));

		AuthSystemSettings.PWD_CHANGE_FREQUENCY.setValue(userProperties, String.valueOf(pwdSettings
				.getPwdChangeFrequency()));

		AuthSystemSettings.USER_EXPIRY
				.setValue(userProperties, String.valueOf(pwdSettings.isUserExpiry()));

		AuthSystemSettings.USER_EXPIRY_TIME.setValue(userProperties, String.valueOf(pwdSettings
				.getUserExpiryDays()));

		AuthSystemSettings.USER_UNLOCK.setValue(userProperties, String.valueOf(pwdSettings
				.isUserUnLockingEnabled()));

		AuthSystemSettings.USER_UNLLOCK_TIME.setValue(userProperties, String.valueOf(pwdSettings
				.getUserUnlockingTime()));

		AuthSystemSettings.PWD_CHANGE_AT_FIRST_LOGIN.setValue(userProperties, String.valueOf(pwdSettings
				.isPwdChangeAtFirstLogin()));

		AuthSystemSettings.PWD_HISTORY.setValue(userProperties, String.valueOf(pwdSettings.getPwdHistory()));

		AuthSystemSettings.GUI_SESSION_TIMEOUT.setValue(userProperties, String.valueOf(pwdSettings
				.isGuiSessionTimeoutEnabled()));

		AuthSystemSettings.GUI_SESSION_TIMEOUT_TIME.setValue(userProperties, String.valueOf(pwdSettings
				.getGuiSessionTimeout()));

		AuthSystemSettings.GUI_SESSION_TIMEOUT_MODE.setValue(userProperties, String.valueOf(pwdSettings
				.getGuiSessionTimeoutLockMode()));

		AuthSystemSettings.GUI_SHOW_LAST_LOGIN.setValue(userProperties, String.valueOf(pwdSettings
				.isShowLastLoginEnabled()));

		AuthPwdSettings.MINLENGTH.setValue(userProperties, String.valueOf(pwdSettings.getMinLength()));

		AuthPwdSettings.MAXLENGTH.setValue(userProperties, String.valueOf(pwdSettings.getMaxLength()));

		AuthPwdSettings.UPPERCASE_REQUIRED.setValue(userProperties, String.valueOf(pwdSettings
				.isUpperCaseReqd()));

		AuthPwdSettings.LOWERCASE_REQUIRED.setValue(userProperties, String.valueOf(pwdSettings
				.isLowerCaseReqd()));

		AuthPwdSettings.NUMBERS_REQUIRED.setValue(userProperties, String.valueOf(pwdSettings
				.isNumbersReqd()));

		AuthPwdSettings.NONALPHANUMERIC_REQUIRED.setValue(userProperties, String.valueOf(pwdSettings
				.isNonAlphanumericReqd()));

		AuthPwdSettings.DIFFUSERNAMECHARS.setValue(userProperties, String.valueOf(pwdSettings
				.getDiffUserNameChars()));
		AuthPwdSettings.MIRROR_REQUIRED.setValue(userProperties, String.valueOf(pwdSettings.isMirrorReqd()));
		AuthPwdSettings.REPEATING_CHARS.setValue(userProperties, String.valueOf(pwdSettings
				.getRepeatingChars()));
		AuthPwdSettings.ASCEND_DESCEND.setValue(userProperties, String.valueOf(pwdSettings.getAscendDescend()));

		/*-------- Forbidden password saving  ----------------------*/
		TreeSet<String> forbiddenPwdSet = thePwdSettings.getForbiddenlist();
		Iterator<String> iterator = forbiddenPwdSet.iterator();
		int i = 0;
		String pwd = null;
		while (iterator.hasNext()) {
			pwd = iterator.next();
			if (pwd != null && !"".equals(pwd)) {
				userProperties.deleteValue("FORBIDDEN_LIST", "forbidden" + i);
				i++;
			}
		}

		forbiddenPwdSet = pwdSettings.getForbiddenlist();
		iterator = forbiddenPwdSet.iterator();
		i = 0;
		pwd = null;
		while (iterator.hasNext()) {
			pwd = iterator.next();
			if (pwd != null && !"".equals(pwd)) {
				userProperties.setValue("FORBIDDEN_LIST", "forbidden" + i, pwd);
				i++;
			}
		}

		try {
			userProperties.saveFile();
		} catch (IOException ex) {
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Read properties from UserProperties.ini file.
	 * @throws DecodeException
	 */
	private void readUserPropertiesFile() throws IllegalArgumentException, DecodeException {
		decodeUserPropertiesFile();
		IniFile userProperties = new IniFile(UserConstants.USER_PROPERTIES_FILE_LOCATION
				+ "UserProperties.ini", true);
		thePwdSettings = new PwdSettings();

		// override with new values
		thePwdSettings.setMaxLoginAttempts(Integer.parseInt(AuthSystemSettings.MAX_LOGIN_ATTEMPTS
				.getValue(userProperties)));
		thePwdSettings.setPwdChangeReqd(Boolean.parseBoolean(AuthSystemSettings.PWD_CHANGE_REQD
				.getValue(userProperties)));
		thePwdSettings.setPwdChangeFrequency(Integer.parseInt(AuthSystemSettings.PWD_CHANGE_FREQUENCY
				.getValue(userProperties)));
		thePwdSettings.setUserExpiry(Boolean.parseBoolean(AuthSystemSettings.USER_EXPIRY
				.getValue(userProperties)));
		thePwdSettings.setUserExpiryDays(Integer.parseInt(AuthSystemSettings.USER_EXPIRY_TIME
				.getValue(userProperties)));
		thePwdSettings.setGuiSessionTimeoutEnabled(Boolean
				.parseBoolean(AuthSystemSettings.GUI_SESSION_TIMEOUT.getValue(userProperties)));
		thePwdSettings.setGuiSessionTimeout(Integer.parseInt(AuthSystemSettings.GUI_SESSION_TIMEOUT_TIME
				.getValue(userProperties)));
		thePwdSettings.setGuiSessionTimeoutLockMode(SessionLockMode
				.valueOf(AuthSystemSettings.GUI_SESSION_TIMEOUT_MODE.getValue(userProperties)));
		thePwdSettings.setShowLastLoginEnabled(Boolean.parseBoolean(AuthSystemSettings.GUI_SHOW_LAST_LOGIN
				.getValue(userProperties)));

		thePwdSettings.setUserUnLockingEnabled(Boolean.parseBoolean(AuthSystemSettings.USER_UNLOCK
				.getValue(userProperties)));
		thePwdSettings.setUserUnlockingTime(Integer.parseInt(AuthSystemSettings.USER_UNLLOCK_TIME
				.getValue(userProperties)));

		thePwdSettings.setPwdChangeAtFirstLogin(Boolean.parseBoolean(AuthSystemSettings.PWD_CHANGE_AT_FIRST_LOGIN
				.getValue(userProperties)));

		thePwdSettings.setPwdHistory(Integer.parseInt(AuthSystemSettings.PWD_HISTORY.getValue(userProperties)));

		thePwdSettings.setMinLength(Integer.parseInt(AuthPwdSettings.MINLENGTH.getValue(userProperties)));
		thePwdSettings.setMaxLength(Integer.parseInt(AuthPwdSettings.MAXLENGTH.getValue(userProperties)));

		thePwdSettings.setUpperCaseReqd(Boolean.parseBoolean(AuthPwdSettings.UPPERCASE_REQUIRED
				.getValue(userProperties)));

		thePwdSettings.setLowerCaseReqd(Boolean.parseBoolean(AuthPwdSettings.LOWERCASE_REQUIRED
				.getValue(userProperties)));

		thePwdSettings.setNumbersReqd(Boolean.parseBoolean(AuthPwdSettings.NUMBERS_REQUIRED
				.getValue(userProperties)));

		thePwdSettings.setNonAlphanumericReqd(Boolean.parseBoolean(AuthPwdSettings.NONALPHANUMERIC_REQUIRED
				.getValue(userProperties)));
		thePwdSettings.setDiffUserNameChars(Integer.parseInt(AuthPwdSettings.DIFFUSERNAMECHARS
				.getValue(userProperties)));
		thePwdSettings.setMirrorReqd(Boolean.parseBoolean(AuthPwdSettings.MIRROR_REQUIRED
				.getValue(userProperties)));
		thePwdSettings.setRepeatingChars(Integer.parseInt(AuthPwdSettings.REPEATING_CHARS
				.getValue(userProperties)));
		thePwdSettings.setAscendDescend(Integer.parseInt(AuthPwdSettings.ASCEND_DESCEND
				.getValue(userProperties)));

		// Forbidden password reading

		String[] forbiddenlist = userProperties.getVariables("FORBIDDEN_LIST");
		TreeSet<String> forbiddenPwds = new TreeSet<String>();
		if (forbiddenlist != null) {
			for (String forbiddenPwd : forbiddenlist) {
				forbiddenPwds.add(userProperties.getValue("FORBIDDEN_LIST", forbiddenPwd));
			}
		}
		thePwdSettings.setForbiddenlist(forbiddenPwds);

		myLegalNoticeSettings = new LegalNoticeSettings();
		myLegalNoticeSettings.setLegalNoticeActive(Boolean.parseBoolean(AuthSystemSettings.GUI_LEGAL_NOTICE_FLAG
				.getValue(userProperties)));
		myLegalNoticeSettings.setLegalNotice(TextEditorProperty.decodeValueAsString(AuthSystemSettings.GUI_LEGAL_NOTICE
				.getValue(userProperties)));
	}

	@Override
	public PwdSettings getAdvancedPwdSettings() {
		return thePwdSettings;
	}

	private void setAdvancedPwdSettings(PwdSettings thePwdSettings) {
		this.thePwdSettings = thePwdSettings;
	}

	/**
	 * Sets and saves the advanced password and system settings.
	 * @param pwdSettings
	 * @throws Exception
	 */
	@Override
	public synchronized void setAndSaveAdvancedPwdSettings(PwdSettings pwdSettings) throws RemoteException,
			ServiceNotAvailableException, Exception {
		try {
			decodeUserPropertiesFile();
			decodeUserFile();
			setUserPropertiesFile(pwdSettings);
			setAdvancedPwdSettings(pwdSettings);
			reLoadUsers();

			encodeUserPropertiesFile();
			encodeUserFile();
		} catch (RemoteException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_SYSTEM_PASSWORD_SETTINGS,
					"Not Applicable", UserEventConstants.Outcome.FAILURE,
					"Failed to save password & system settings. Reason [" + e.getMessage() + "]", UserEvent
							.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (ServiceNotAvailableException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_SYSTEM_PASSWORD_SETTINGS,
					"Not Applicable", UserEventConstants.Outcome.FAILURE,
					"Failed to save password & system settings. Reason [" + e.getMessage() + "]", UserEvent
							.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (Exception e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_SYSTEM_PASSWORD_SETTINGS,
					"Not Applicable", UserEventConstants.Outcome.FAILURE,
					"Failed to save password & system settings. Reason [" + e.getMessage() + "]", UserEvent
							.encloseAsSystemComponent(true, null)));
			throw e;
		}

		Services.raise(new UserEvent(UserEventConstants.Action.EDIT_SYSTEM_PASSWORD_SETTINGS,
				"Not Applicable", UserEventConstants.Outcome.SUCCESS,
				"Password & system settings saved successfully", UserEvent.encloseAsSystemComponent(true,
						null)));
	}

	/**
	 * Applies the current password settings to all users: trims the password history, updates the first
	 * login flag and locks expired users.
	 * @throws ServiceNotAvailableException
	 * @throws RemoteException
	 */
	private void reLoadUsers() throws RemoteException, ServiceNotAvailableException {
		IniFile userFile = new IniFile(usersFileName);

		String[] subjects = userFile.getSubjects();
		// In user file OVERALL PROPERTIES deoesn't need to count in number of users, so neglect that.
		User[] users = new User[subjects.length - 1];
		int userIndex = 0;
		String rightstr = null;
		Calendar currentDate = Calendar.getInstance();

		for (int i = 0; i < subjects.length; i++) {
			// getSubjects returns subject and subjectproperties as well, so skip that
			if (subjects[i].equals("OVERALL_PROPERTIES"))
				continue;

			rightstr = userFile.getValue(subjects[i], "rights");
			int rights = null != rightstr ? Integer.parseInt(rightstr, 2) : 0;
			users[userIndex] = new User(subjects[i], rights);

			// These are the old passwords for which the user may enter same passwords
			// we need to delete them as the passwordhistory remains the same, but user
			// may reduce the occurence of history.

			int index = thePwdSettings.getPwdHistory();

			for (String value = userFile.getValue(subjects[i], "history" + index); value != null
					&& !value.equals(""); value = userFile.getValue(subjects[i],
					"history" + index)) {
				userFile.deleteValue(subjects[i], "history" + index);
				index++;
			}

			String firstLogin = userFile.getValue(subjects[i], "first_login");
			if (firstLogin != null) {
				users[userIndex].setFirstLogin(thePwdSettings.isPwdChangeAtFirstLogin());
				setAndSaveUserFile(userFile, subjects[i], "first_login", Boolean
						.toString(thePwdSettings.isPwdChangeAtFirstLogin()));
			}

			readAdvanced(userFile, subjects[i], users[userIndex]);

			// Check expiration of users if applicable
			if (thePwdSettings.isUserExpiry()
					&& (thePwdSettings.getUserOldExpiryDays() != thePwdSettings.getUserExpiryDays() || !thePwdSettings
							.isUserOldExpiryEnabled()) && users[userIndex].canExpire()
					&& !users[userIndex].isLocked()) {
				if (users[userIndex].getExpirationDate().before(currentDate)) {
					// User has expired, so locke him up.
					users[userIndex].setLocked(true);
					// setting attempted login failure to zero.
					users[userIndex].setLoginFailedAttempts(0);
					users[userIndex].setLockingDate(System.currentTimeMillis());
					setLockedStatus(users[userIndex], userFile);

					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer("User [" + users[userIndex].getName() + "] has been locked. "
								+ "Reason: Expiration date reached.");
					}
					Services.notify(users[userIndex].getName(), NotificationId.USER_LOCKED, "User ["
							+ users[userIndex].getName() + "] becuase of " + "Expiration date reached.", "");
				}
			}

			userIndex++;
		}
		// get the changed value and raise guiSessionTimeoutChangedEvent to update UI
		// when ever value changes immediately.
		if (thePwdSettings.isGuiSessionTimeoutEnabled() != thePwdSettings.wasGuiSessionTimeoutEnabled()
				|| thePwdSettings.getGuiSessionTimeout() != thePwdSettings.getOldGuiSessionTimeout()
				|| thePwdSettings.getGuiSessionTimeoutLockMode() != thePwdSettings
						.getOldGuiSessionTimeoutLockMode()) {
			Services.raise(new GuiSessionTimeoutChangedEvent(thePwdSettings.isGuiSessionTimeoutEnabled(),
					thePwdSettings.getGuiSessionTimeout(), thePwdSettings.getGuiSessionTimeoutLockMode()));
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Password settings changed by the user administrator.");
		}
		Services.notify(NotificationId.PASSWORD_SETTINGS_CHANGED, "");
	}

	/**
	 * 
	 * @return Map of sessionId and UserSession
	 */
	@Override
	public synchronized Map<String, UserSession> getUserSession() {
		return sessions;
	}

	/**
	 * Encodes data file
	 * @param parFileName
	 *            - data file to be encoded
	 * @param parSignatureFileName
	 *            - signature file to be used
	 * @param parPublicKeyFileName
	 *            - public key file to be used
	 * @throws EncodeException
	 */
	private void encodeFile(String parFileName, String parSignatureFileName, String parPublicKeyFileName)
			throws EncodeException {
		try {
			VerifySignatures.encode(parFileName, parSignatureFileName, parPublicKeyFileName);
		} catch (VerificationException aVerificationException) {
			throw new EncodeException(aVerificationException.getMessage());
		}
	}

	/**
	 * Decodes data file
	 * @param parFileName
	 *            - data file to be decoded
	 * @param parSignatureFileName
	 *            - signature file to be used
	 * @param parPublicKeyFileName
	 *            - public key file to be used
	 * @throws DecodeException
	 */
	private void decodeFile(String parFileName, String parSignatureFileName, String parPublicKeyFileName)
			throws DecodeException {
		try {
			VerifySignatures.decode(parFileName, parSignatureFileName, parPublicKeyFileName);
		} catch (VerificationException aVerificationException) {
			myLogger.severe("Verification exception occurred for file '" + parFileName + " '. Reason: "
					+ aVerificationException.getMessage());
			throw new DecodeException(aVerificationException.getMessage());
		}
	}

	private void setAndSaveUserFile(IniFile parIniFile, String parSubject, String parVariable, String parValue) {
		parIniFile.setAndSaveValue(parSubject, parVariable, parValue);
	}

	/**
	 * Decodes userproperties.ini file.
	 * @throws DecodeException
	 */
	@Override
	public synchronized void decodeUserPropertiesFile() throws DecodeException {
		decodeFile(mPropertiesFileName, mPropSigFileName, mPropPubKeyFileName);
	}

	/**
	 * Decodes users.ini file.
	 * @throws DecodeException
	 */
	@Override
	public synchronized void decodeUserFile() throws DecodeException {
		decodeFile(usersFileName, mSignatureFileName, mPublicKeyFileName);
	}

	/**
	 * @param userName
	 * @param user
	 */
	@Override
	public synchronized void terminateSession(final String userName, final User user,
			final TerminationReason reason, final int gracePeriodSeconds) {
		// Something bad - ask the client to logout, and wait for the
		// gracePeriodSeconds, then terminate all sessions
		Services.raise(new TerminateSessionEvent(userName, user, reason));
		Services.raise(new UserEvent(UserEventConstants.Action.USER_LOGOUT, UserEventConstants.Outcome.SUCCESS,
				"User's session terminated", UserEvent.encloseAsSystemComponent(true, null)));
		Timer timer = new Timer("Session-terminator");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				removeUserSession(userName, reason);
			}
		}, gracePeriodSeconds * 1000);
	}

	/**
	 * Terminate the session.
	 * @param userName
	 */
	@Override
	public void terminateSession(final String userName, final User user, final TerminationReason reason) {
		terminateSession(userName, user, reason, 0);
	}

	/**
	 * The property, to be updated, will carry new value for all users (except issuer) in usrNames list.
	 * @param usrNames
	 *            List of users
	 * @param property
	 *            Property to be updated
	 * @param flag
	 *            New value for property
	 * @throws DecodeException
	 * @throws EncodeException
	 * @throws PermissionException
	 *             if the caller has not the rights to modify users
	 */
	@Override
	public synchronized void changeUserProperty(Object[] usrNames, String property, boolean flag)
			throws DecodeException, EncodeException, PermissionException {
		checkPermission("MODIFY USER");
		try {
			decodeUserFile();
			IniFile userFile = new IniFile(usersFileName);
			List<String> subjectList = Arrays.asList(userFile.getSubjects());
			for (int i = 0; i < usrNames.length; i++) {
				String subject = (String) usrNames[i];
				if (subjectList.contains(subject)) {
					String oldLocked = userFile.getValue(subject, "locked");
					setAndSaveUserFile(userFile, subject, property, String.valueOf(flag));
					if (property.equals("locked") == true && flag == false
							&& String.valueOf(!flag).equals(oldLocked) == true) {
						setAndSaveUserFile(userFile, subject, "loginAttempts", "0");
						if (myLogger.isLoggable(Level.FINER)) {
							myLogger.finer("User [" + subject + "] has been un-locked by the user administrator.");
						}
						Services.notify(subject, NotificationId.USER_LOCKED_CEASED, "User [" + subject
								+ "] has been un-locked.", "");
					}
					if (property.equals("locked") == true && flag == true
							&& String.valueOf(!flag).equals(oldLocked) == true) {
						if (myLogger.isLoggable(Level.FINER)) {
							myLogger.finer("User ["
									+ subject
									+ "] has been locked manually by the User Administrator.");
						}
						setAndSaveUserFile(userFile, subject, "locking_date", Long.toString(System
								.currentTimeMillis()));
						Services.notify(subject, NotificationId.USER_LOCKED, "User [" + subject
								+ "], done manually by the User Administrator.", "");
					}
				}
				encodeUserFile();
			}
		} catch (DecodeException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER,
					"Not Applicable", UserEventConstants.Outcome.FAILURE,
					"Failed to change user property [" + property + "]. Reason [" + e.getMessage() + "]",
					UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		} catch (EncodeException e) {
			Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER,
					"Not Applicable", UserEventConstants.Outcome.FAILURE,
					"Failed to change user property [" + property + "]. Reason [" + e.getMessage() + "]",
					UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		}
		Services.raise(new UserEvent(UserEventConstants.Action.EDIT_USER,
				"Not Applicable", UserEventConstants.Outcome.SUCCESS,
				"Command successfully issued to change property [" + property + "] for all users (except issuer) from following list: "
						+ Arrays.toString(usrNames), UserEvent.encloseAsSystemComponent(true, null)));
	}

	/**
	 * Sends a message to the users with usrNames.
	 * @param usrNames
	 *            - users to whom the message is to be sent
	 * @param message
	 *            - message to be sent
	 * @param senderName
	 */
	@Override
	public synchronized void sendMessage(ArrayList<String> usrNames, String message, String senderName) {
		SendMessageEvent messageEvent = null;
		messageEvent = new SendMessageEvent(usrNames, message, senderName, true);
		Services.raise(messageEvent);
		Services.raise(new UserEvent(UserEventConstants.Action.SEND_MESSAGE,
				"Not Applicable", UserEventConstants.Outcome.SUCCESS,
				"Command successfully issued to send message to all online users from following list: "
						+ usrNames.toString(), UserEvent.encloseAsSystemComponent(true, null)));
	}

	/**
	 * Encodes users.ini file.
	 * @throws EncodeException
	 */
	@Override
	public synchronized void encodeUserFile() throws EncodeException {
		encodeFile(usersFileName, mSignatureFileName, mPublicKeyFileName);
	}

	/**
	 * Encodes userproperties.ini file.
	 * @throws EncodeException
	 */
	private synchronized void encodeUserPropertiesFile() throws EncodeException {
		encodeFile(mPropertiesFileName, mPropSigFileName, mPropPubKeyFileName);
	}

	@Override
	public synchronized boolean isUserLoggedIn(String userName) throws RemoteException,
			ServiceNotAvailableException {
		boolean loggedIn = false;
		Map<String, UserSession> userSessionMap = getUserSession();
		if (userSessionMap != null) {
			for (UserSession userSession : userSessionMap.values()) {
				if (userName.equals(userSession.getUser().getName())) {
					loggedIn = true;
				}
			}
		}
		return loggedIn;

	}

	@Override
	public void notify(String name) {
	}

	@Override
	public void unregister(SessionBrokenListener aSessionBrokenListener) {
		mySessionBrokenNotifier.unregister(aSessionBrokenListener);
	}

	@Override
	public void register(SessionBrokenListener aSessionBrokenListener) {
		mySessionBrokenNotifier.register(aSessionBrokenListener);
	}

	@Override
	public UserSession getSession(String sessionId) throws java.rmi.RemoteException {
		UserSession session;
		synchronized (sessions) {
			session = sessions.get(sessionId);
		}
		return session;
	}

	@Override
	public void verifyUserAndPassword(String username, String password) throws RemoteException,
			PermissionException, ServerNotActiveException, ServiceNotAvailableException, EncodeException,
			UserLoginException {
		try {
			User user = getUser(getClientVMId());
			if (user == null || !user.getName().equals(username)) {
				throw new PermissionException("Can not verify password for other users.");
			}
			User verifiedUser = getUser(username, password);
			if (verifiedUser == null) {
				throw new PermissionException("Invalid username or password.");
			}
			if (!user.equals(verifiedUser)) {
				throw new PermissionException("Can not verify password for other users.");
			}
		} finally {
			encodeUserFile();
		}
	}
	
	/**
	 * Returns the legal notice settings.
	 */
	@Override
	public LegalNoticeSettings getLegalNoticeSettings() throws RemoteException, ServiceNotAvailableException{
		return myLegalNoticeSettings;
	}
	
	/**
	 * Sets and stores the legal notice settings.
	 */
	@Override
	public void setLegalNoticeSettings(LegalNoticeSettings settings) throws RemoteException, ServiceNotAvailableException, Exception{
		decodeUserPropertiesFile();
		IniFile userProperties = new IniFile(UserConstants.USER_PROPERTIES_FILE_LOCATION
				+ "UserProperties.ini", true);
		AuthSystemSettings.GUI_LEGAL_NOTICE_FLAG.setValue(userProperties, String.valueOf(settings.isLegalNoticeActive()));
		AuthSystemSettings.GUI_LEGAL_NOTICE.setValue(userProperties, TextEditorProperty.encodeValueAsString(settings.getLegalNotice()));
		myLegalNoticeSettings = settings;
		encodeUserPropertiesFile();
	}
}
