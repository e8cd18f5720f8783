package cmg.services;

import cmg.services.jca.util.DecodeException;
import cmg.services.jca.util.EncodeException;
import cmg.services.usermgmt.ClientApplication;
import cmg.services.usermgmt.ClientData;
import cmg.services.usermgmt.LegalNoticeSettings;
import cmg.services.usermgmt.ResultCode;
import cmg.services.usermgmt.TerminationReason;
import cmg.services.usermgmt.pwdcheck.PwdSettings;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.usermanagement.exception.UserLoginException;
import com.ericsson.cm.common.util.PermissionException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.util.ArrayList;
import java.util.Map;

public interface UserManager extends Remote {
    public UserSession openSession(String userName, String clearTextPassword, VM vm, ClientData data) throws RemoteException, IllegalArgumentException, ServerNotActiveException, ServiceNotAvailableException, UserLoginException;
	
	public void authenticate(String userName, String clearTextPassword, ClientApplication clientId) throws RemoteException, UserLoginException, ServiceNotAvailableException;

	public int getRights(String userName) throws RemoteException;


	/**
	 * Creates a User.
	 * @param name User name
	 * @param passwd Password
	 * @param rights What user rights
	 * @param properties User properties
	 * @param creator Who is creating the user
	 * @throws ServiceNotAvailableException If the User Manager component is down
	 * @throws IllegalArgumentException If the User Manager have a problem with the input
	 * @throws PermissionException If the calling thread don't have permission to create the user
	 * @throws IOException Any communication problems
	 * @throws EncodeException 
	 * @throws DecodeException 
	 * @throws RemoteException 
	 */
	public ResultCode createUser(String name, String passwd, int rights, Object properties, User creator) throws RemoteException, IllegalArgumentException, PermissionException, IOException, ServiceNotAvailableException, EncodeException, DecodeException;

	/**
	 * Changes the password for the User.
	 * @param old Current password to be able to change password
	 * @param newPassword New password
	 * @throws IllegalArgumentException Input error
	 * @throws ServiceNotAvailableException User Manager is not available
	 * @throws EncodeException 
	 * @throws DecodeException 
	 * @throws RemoteException 
	 */
	public void changePassword( String old, String newPassword	) throws RemoteException, IllegalArgumentException, ServiceNotAvailableException, EncodeException, DecodeException;
	
	/**
	 * Changes the password for the User.
	 * With Admin rights on this User, you may change password for other users.
	 * @param userName
	 * @param newPassword New password
	 * @throws IllegalArgumentException Input error
	 * @throws ServiceNotAvailableException User Manager is not available
	 * @throws PermissionException 
	 * @throws EncodeException 
	 * @throws DecodeException 
	 */
	public void setPassword(String userName, String newPassword ) throws RemoteException, IllegalArgumentException, ServiceNotAvailableException, PermissionException, EncodeException, DecodeException;

	/**
	 * Deletes a User.
	 * @param name User name
	 * @throws ServiceNotAvailableException If the User Manager component is down
	 * @throws IllegalArgumentException If the User Manager have a problem with the input
	 * @throws PermissionException If the calling thread don't have permission to delete the User
	 * @throws IOException Any communication problems
	 * @throws EncodeException
	 * @throws DecodeException
	 * @throws RemoteException
	 */
	public void deleteUser(String name) throws ServiceNotAvailableException, RemoteException, IllegalArgumentException,PermissionException, IOException, EncodeException, DecodeException;

	/**
	 * Fetch the user for client id.
	 * @param clientId Client id
	 * @return User
	 * @throws RemoteException
	 */	
	public User getUser(String clientId) throws  RemoteException;
	
	/**
	 * Resets the number of login attempts for a user.
	 * @param userName
	 * @throws RemoteException
	 * @throws EncodeException 
	 */
	public void resetLoginAttempts(String userName) throws RemoteException, EncodeException;

	/**
	 * Lists all Users
	 * @return Array of all users
	 * @throws ServiceNotAvailableException If the User Manager is down
	 */
	public User[] listUsers() throws RemoteException, ServiceNotAvailableException;
	
	/**
	 * Changes the password for a user and checks the password.
	 * Set the new password (using the retypedPassword) 
	 * only if password correspond to the GUI password rules.
	 * @param theUserName Name of the user
	 * @param theOldPassword The old password
	 * @param userPassword The new password
	 * @param retypedPassword The re-typed password
	 * @param theAdminUserName The name of the user submitting the change
	 * @return the result of the verification
	 * @throws DecodeException 
	 * @throws EncodeException 
	 * @throws RemoteException 
	 * @throws ServiceNotAvailableException 
	 */
	public ResultCode verifyAndSetPassword(String theUserName, String theOldPassword, String userPassword, String retypedPassword, String theAdminUserName) throws ServiceNotAvailableException, RemoteException, EncodeException, DecodeException;

	/**	 
	 * Set a new role for a user
	 * @param user The user with the new role
	 * @param adminUserName The name of the user submitting the command
	 * @throws IllegalArgumentException Input error
	 * @throws ServiceNotAvailableException User Manager is not available
	 * @throws PermissionException 
	 * @throws EncodeException 
	 * @throws DecodeException 
	 */	
	public void changeRole(User user, String adminUserName)throws RemoteException, IllegalArgumentException, ServiceNotAvailableException, PermissionException, EncodeException, DecodeException;
	
	/**	 
	 * Saves the user settings on the User object to persistent storage.
	 * @param user
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 * @throws EncodeException
	 */
	public void setAdvanced(User user) throws RemoteException, ServiceNotAvailableException, EncodeException;
	
	public PwdSettings getAdvancedPwdSettings() throws RemoteException, ServiceNotAvailableException;

	public void setAndSaveAdvancedPwdSettings(PwdSettings settings) throws RemoteException, ServiceNotAvailableException, EncodeException, DecodeException, Exception;

	/**
	 * Gets a copy of the user to session map.
	 * @return Map
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 */
	public Map<String, UserSession> getUserSession() throws RemoteException, ServiceNotAvailableException;
	
	/**
	 * Option for decoding a separate file for user settings.
	 * @throws RemoteException
	 * @throws IllegalArgumentException
	 * @throws EncodeException
	 * @throws DecodeException
	 */
	public void decodeUserPropertiesFile() throws RemoteException, IllegalArgumentException, EncodeException, DecodeException;

	/**
	 * Decodes the user file.
	 * @throws RemoteException
	 * @throws IllegalArgumentException
	 * @throws EncodeException
	 * @throws DecodeException
	 */
	public void decodeUserFile() throws RemoteException, IllegalArgumentException, EncodeException, DecodeException;

    /**
     * Terminate any sessions connected to a VM.
     * @param clientId VM id to be terminated.
     * @param callingUser The user calling from
     * @param alreadyTakenDownherePleaseDontCallMeBack The reason for the termination.
     * @throws RemoteException
     * @throws ServiceNotAvailableException
     */
	public void terminateSession(String clientId, User callingUser, TerminationReason alreadyTakenDownherePleaseDontCallMeBack) throws RemoteException, ServiceNotAvailableException;

	/**
	 * Terminate any sessions connected to a VM after a delay.
	 * @param clientId
	 * @param callingUser
	 * @param alreadyTakenDownherePleaseDontCallMeBack
	 * @param delay
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 */
	public void terminateSession(String clientId, User callingUser, TerminationReason alreadyTakenDownherePleaseDontCallMeBack, int delay) throws RemoteException, ServiceNotAvailableException;

	/**
	 * Update user properties
	 * @param parameters
	 * @param username
	 * @param notifyCallerAlso
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 * @throws IOException
	 * @throws EncodeException
	 * @throws DecodeException
	 * @throws PermissionException
	 */
	public void changeUserProperty(Object[] parameters, String username, boolean notifyCallerAlso) throws RemoteException, ServiceNotAvailableException, IOException, EncodeException, DecodeException, PermissionException;

	public String encrypt(String password) throws RemoteException, ServiceNotAvailableException;

	/**
	 * Sends a generic message to users.
	 * @param userNames
	 * @param subject
	 * @param message
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 */
	public void sendMessage(ArrayList<String> userNames, String subject, String message) throws RemoteException, ServiceNotAvailableException;

	/**
	 * Encrypts and rewrites the current user file.
	 * @throws RemoteException
	 * @throws IllegalArgumentException
	 * @throws EncodeException
	 * @throws DecodeException
	 */
	public void encodeUserFile() throws RemoteException, IllegalArgumentException, EncodeException, DecodeException;

	/**
	 * Indicates if the specified user is currently logged in (has a session) or not.
	 * @param username
	 * @return true if the user is logged in
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 */
	public boolean isUserLoggedIn(final String username) throws RemoteException, ServiceNotAvailableException;

	public UserSession getSession(final String clientId) throws RemoteException;

	public void verifyUserAndPassword(String clientId, String password) throws RemoteException, PermissionException, ServerNotActiveException, ServiceNotAvailableException, LoginException, EncodeException, UserLoginException;

	public LegalNoticeSettings getLegalNoticeSettings() throws RemoteException, ServiceNotAvailableException;
	public void setLegalNoticeSettings(LegalNoticeSettings settings) throws RemoteException, ServiceNotAvailableException, Exception;
}
