package cmg.services;

import cmg.services.jca.util.DecodeException;
import cmg.services.jca.util.EncodeException;
import cmg.services.security.SecureRemoteObject;
import cmg.services.usermgmt.ResultCode;
import cmg.services.usermgmt.jaas.fw.UserPermission;
import cmg.services.usermgmt.jaas.role.ConfigurationAdminRole;
import cmg.services.usermgmt.jaas.role.OperatorRole;
import cmg.services.usermgmt.jaas.role.Role;
import cmg.services.usermgmt.jaas.role.SupervisorRole;
import cmg.services.usermgmt.jaas.role.SystemAdminRole;
import cmg.services.usermgmt.jaas.role.UserAdminRole;
import cmg.services.usermgmt.pwdcheck.PwdSettings;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.PermissionException;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.security.Permission;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a user.
 * Access user information from User objects
 */
public class User implements Serializable {
	private static final long serialVersionUID = 3098192095649225405L;
	
	/**
	 * User rights definitions
	 */
	public static final int SYSTEM_ADMIN_RIGHTS = 8;
	public static final int USER_ADMIN_RIGHTS = 4;
	public static final int CONFIG_ADMIN_RIGHTS = 2;
	public static final int OPERATOR_RIGHTS = 1;
	public static final int SUPERVISOR_RIGHTS = 0;
	
	/**
	 * Bitmap value added to the "rights" value.
	 */ 
	public static final int PERMISSION_USER_CANNOT_GET_INACTIVATE = 1 << 4;	

	public static final int MIN_PASS_LENGTH = 8; // Minimum length of password
	
	public static final int PASS_CHANGE_RATE = 90; // How often users must change password
	public static final int USER_INACTIVE_RATE = 180; // After 6 months inactivity, the user can expire
		
	public static final boolean USE_PASS_CHANGE = true; // Turn on/off the password change feature
	
	public static final boolean USE_USER_INACTIVE = true; // Turn on/off user expiry feature
	/**
	 * Array of user rights.
	 * Use for display purposes.
	 */
	public static String[] userRights = {"System Admin","User Admin","Configuration Admin","Operator","Supervisor"};
	private static int[] userRightsAsInt = {SYSTEM_ADMIN_RIGHTS, USER_ADMIN_RIGHTS, CONFIG_ADMIN_RIGHTS, OPERATOR_RIGHTS, SUPERVISOR_RIGHTS};

	private String name;

	private int rights;
	private String host;
	private String myLastHost = "";
	private int oldRights;

	// Extra User Properties
	private String department;
	private String phoneNumber;
	private String emailAddress;
	
	private Calendar lastPasswordSetDate;
	private Role mRole;
	
	private long lastLoggedInDate;
	
	private long userCreationDate;
	
	public static final long millisPerDay = 24 * 60 * 60 * 1000;
	public static final long millisPerFiveMinutes = 5 * 60 * 1000;
	public static final long millisPerMinutes = 60 * 1000;

	
	private boolean firstLogin;
	private boolean nextLogin = false;
	
	private long lastChangedPassword;

	private long expiration;
	private boolean locked = false;	
	private int loginFailedAttempts;
	private PwdSettings theSettings = null;
	private Map<String, Permission> mPermissionMap = new HashMap<String, Permission>();
	
	private long lockingDate;
	
	/**
	 * Gets the last time the password was changed for the user.
	 * @return Date last password change
	 */
	public Date getLastTimePasswordChangedDate(){
		return new Date(lastChangedPassword);
	}
	
	/**
	 * Gets the last time the password was changed for the user.
	 * @return Long last password change
	 */
	public long getLastTimePasswordChangedLong(){
		return lastChangedPassword;
	}
	
	/**
	 * Sets time the password was changed.
	 * @param time The time in milliseconds when the password was changed for the user
	 */
	public void setPasswordChanged(long time){
		lastChangedPassword = time;
	}

	/**
	 * Gets the expiration date of the user, counted from the last login
	 * or, if the user never logged in, from the creation date.
	 * @return Calendar expiration 
	 */
	public Calendar getExpirationDate() {
		Calendar time = Calendar.getInstance();
		if (getLastLoggedInDate() != null && getLastLoggedInDate().getTimeInMillis() != 0)
			expiration = theSettings.getUserExpiryDays() * millisPerDay + getLastLoggedInDate().getTimeInMillis();
		else
			expiration = theSettings.getUserExpiryDays() * millisPerDay + getUserCreationDate().getTimeInMillis();
		time.setTimeInMillis(expiration);
		return time;
	}
	
	/**
	 * Gets the expiration date of the user
	 * @return long expiration a number that describes a instance in time
	 */
	public long getExpiration() {
		return expiration;
	}
	
	/**
	 * Called when the user logs in; loads the password settings and computes the expiration.
	 * @throws ServiceNotAvailableException 
	 * @throws RemoteException 
	 */
	public void userLoggedIn() throws RemoteException, ServiceNotAvailableException {
		theSettings = Services.getUserManager().getAdvancedPwdSettings();
		expiration = getCurrentTime() + theSettings.getUserExpiryDays() * millisPerDay;
	}

	/**
	 * Gets the system time in milliseconds
	 * @return The system time in milliseconds
	 */
	public static final long getCurrentTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Sets the expiration date
	 * @param date Day of user expiration
	 */
	public void setUserExpirationDate(long date) {
		expiration = date;
	}
	
	/**
	 * Checks if the user is locked or not.
	 * @return true if the user is locked, else false.
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Locks or unlock the user
	 * @param set true when setting user locked, false when unlocking user.
	 */
	public void setLocked(boolean set) {
		locked = set;
	}

	/**
	 * Gets the users rights
	 * @return The users rights
	 */
	public int getRights(){
		return rights;
	}
	
	/**
	 * Sets the users rights
	 * @param rights users rights
	 */
	public void setRights(int rights){
		this.rights = rights;
	}
	
	/**
	 * Get the name of the user
	 * @return name
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Gets the current User.
	 * @return the current User
	 */
	public static User getCurrent(){
		return Services.user;
	}
	
	/**
	 * Construct a new User.
	 * @param name User name
	 * @param rights What user rights
	 * @throws ServiceNotAvailableException 
	 * @throws RemoteException 
	 */
	User(String name,int rights) throws RemoteException, ServiceNotAvailableException{
		super();
		this.name = name;
		this.rights = rights;
		loadUserRole(name, rights);
		userLoggedIn();
	}
	
	User(String name) {
		super();
		this.name = name;
	}

	public User(String name, String host) throws RemoteException, ServiceNotAvailableException{
		super();
		this.name = name;
		this.host = host;
		userLoggedIn();
	}
	
	/**
	 * Sets the host.
	 */
	public void setHost( String host ){	
		this.host = host;
	}
	
	/**
	 * Gets the host.
	 * @return instance host name
	 */
	public String getHost(){
		return host;
	}

	/**
	 * Sets the last host.
	 * @param lastHost last host name
	 */
	public void setLastHost( String lastHost )	{
		myLastHost = lastHost;
	}
	
	/**
	 * Gets the last host.
	 * @return instance last host name
	 */
	public String getLastHost(){
		return myLastHost;
	}
	
	/**
	 * Checks the permission of the calling user; the call is not treated as a system call.
	 * @param task Function to check availability
	 * @throws PermissionException If the user lacks permission to use the function
	 */
	protected static void permissionForCallingUser(String task) throws PermissionException {
		permissionForCallingUser(task, false);
	}

	/**
	 * Do not allow calls from objects without user identity unless they are system calls. 
	 * Will check:
	 *  -Calls without a client VM id are not checked
	 *  -Otherwise the calling user is retrieved; a missing user is accepted only for system calls
	 * @param task Function to check availability
	 * @param systemcall Is the function part of a system call (no userpermission control)
	 * @throws PermissionException If the user lacks permission to use the function
	 */
	protected static void permissionForCallingUser(String task, boolean systemcall) throws PermissionException {
		try {
			// No permission check when there is no client VM id
			if (SecureRemoteObject.getClientVMId() == null) {
				return;
			}
			else {
				// Retrieve the calling user
				User user = getClientUser();
				if (user == null && systemcall) {
					return;
				}
				else if (user == null || !user.hasPermission(task)) {
					throw new PermissionException("Not authorized");
				}
			}
		}			
		catch (ServerNotActiveException se){
			if (systemcall == false) { 
				throw new PermissionException("Not authorized");
			}
		} catch (ServiceNotAvailableException sae){
			if (systemcall == false) { 
				throw new PermissionException("Not authorized");
			}
		}
	}

	/**
	 * Two User objects are equal if their name-attribute are equal
	 * @param object Other User object
	 */
	public boolean equals(Object object) {
		if (object instanceof User && name.equals(((User)object).name)) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return name.hashCode();
	}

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
	public static final ResultCode create(String name, String passwd,int rights, Object properties, User creator) 
	throws ServiceNotAvailableException, IllegalArgumentException,PermissionException, IOException, EncodeException, DecodeException, RemoteException {
		return ((UserManager)Services.getRegistry().getManager(UserManager.class)).createUser(name,passwd,rights,properties, creator);
	}
	
	/**
	 * Deletes a User.
	 * @param name User name
	 * @throws ServiceNotAvailableException If the User Manager component is down
	 * @throws IllegalArgumentException If the User Manager have a problem with the input
	 * @throws PermissionException If the calling thread don't have permission to delete the User
	 * @throws IOException Any communication problems
	 * @throws EncodeException 
	 * @throws DecodeException 
	 */
	public static final void delete(String name) 
	throws ServiceNotAvailableException, IllegalArgumentException,PermissionException, IOException, EncodeException, DecodeException {
		((UserManager)Services.getRegistry().getManager(UserManager.class)).deleteUser(name);
	}

	/**
	 * Lists all Users
	 * @return Array of all users
	 * @throws ServiceNotAvailableException If the User Manager is down
	 * @throws RemoteException 
	 */
	public static final User[] list() throws ServiceNotAvailableException, RemoteException {
		return ((UserManager)Services.getRegistry().getManager(UserManager.class)).listUsers();
	}
		
	/**
	 * Changes the password for the User.
	 * @param currentPassword Current password to be able to change password
	 * @param newPassword New password
	 * @throws IllegalArgumentException Input error
	 * @throws ServiceNotAvailableException User Manager is not available
	 * @throws EncodeException 
	 * @throws DecodeException 
	 */
	public static void changePassword(String currentPassword, String newPassword) throws IllegalArgumentException,
	ServiceNotAvailableException, EncodeException, DecodeException {
		try {
			Services.getUserManager().changePassword(currentPassword,newPassword);
		} catch (RemoteException e) {
			throw new ServiceNotAvailableException(e.getMessage());
		}
	}
	
	
	/**
	 * Changes the role for a user.
	 * @param theUser The user with the new role
	 * @param adminUserName The name of the user submitting the change
	 * @throws IllegalArgumentException Input error
	 * @throws ServiceNotAvailableException User Manager is not available
	 * @throws PermissionException 
	 * @throws DecodeException 
	 * @throws EncodeException 
	 */
	public static void changeRole(User theUser, String adminUserName) throws IllegalArgumentException,
	ServiceNotAvailableException, PermissionException, EncodeException, DecodeException {
		try {
			Services.getUserManager().changeRole(theUser, adminUserName);
		} catch (RemoteException e) {
			throw new ServiceNotAvailableException(e.getMessage());
		}
	}
	
	/**
	 * Changes the password for the User.
	 * With Admin rights on this User, you may change password for other users.
	 * @param userName
	 * @param newPassword New password
	 * @throws IllegalArgumentException Input error
	 * @throws ServiceNotAvailableException User Manager is not available
	 * @throws PermissionException 
	 * @throws DecodeException 
	 * @throws EncodeException 
	 */
	public static void setPassword(String userName,String newPassword) throws IllegalArgumentException,
	ServiceNotAvailableException, PermissionException, EncodeException, DecodeException {
		try {
			Services.getUserManager().setPassword(userName,newPassword);
		} catch (RemoteException e) {
			throw new ServiceNotAvailableException(e.getMessage());
		}
	}
	
	/**
	 * Fetch the user for client id.
	 * @return User
	 * @throws ServerNotActiveException If the user tries to use the function from a "server thread" (a thread without a client id)
	 * @throws ServiceNotAvailableException User Manager is not available
	 */	
	public static User getClientUser() throws ServerNotActiveException, ServiceNotAvailableException{
		try {
			String vmId = SecureRemoteObject.getClientVMId();
			return Services.getUserManager().getUser(vmId);
		} catch (RemoteException e) {
			throw new ServiceNotAvailableException(e.getMessage());
		}
	}

	/**
	 * Helper method for converting users rights.
	 * @param rights User rights
	 * @return String with readable User rights
	 */
	public static final String getRightsAsString(int rights){
		for (int i=0;i<userRightsAsInt.length;i++){
			if (rights==userRightsAsInt[i]) {
				return userRights[i];
			}
		}
		return "None";
	}

	public String toString(){
		return name + '@' + host;
	}

	/**
	 * Saves the user settings on this object to persistent storage.
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 * @throws EncodeException
	 */
	public void saveAdvanced() throws RemoteException, ServiceNotAvailableException, EncodeException {
		Services.getUserManager().setAdvanced(this);
	}

	/**
	 * Verifies and sets a new password on behalf of an admin user
	 * @param userName
	 * @param newPass
	 * @param retPass
	 * @param adminUser
	 * @return the result of the verification
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 * @throws EncodeException
	 * @throws DecodeException
	 */
	public static ResultCode verifyAndSetPassword(String userName, String newPass, String retPass, String adminUser) throws RemoteException, ServiceNotAvailableException, EncodeException, DecodeException	{
		return Services.getUserManager().verifyAndSetPassword(userName, null, newPass, retPass, adminUser);
	}
	
	/**
	 * Verifies the old password and sets the new password
	 * @param userName
	 * @param oldPass
	 * @param newPass
	 * @param retPass
	 * @param adminUser
	 * @return the result of the verification
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 * @throws EncodeException
	 * @throws DecodeException
	 */
	public static ResultCode verifyAndSetPassword(String userName, String oldPass, String newPass, String retPass, String adminUser)	throws RemoteException, ServiceNotAvailableException, EncodeException, DecodeException	{
		return Services.getUserManager().verifyAndSetPassword(userName, oldPass, newPass, retPass, adminUser);
	}
	
	public void setName(String userName) {
		name = userName;
	}
	
	/**
	 * This method controls when a user needs to change its password
	 * 
	 * @return true if, for this user, we need the change password dialog to run otherwise false
	 * @throws RemoteException
	 */
	public boolean needChangePass()throws RemoteException{
		
		if (isFirstLogin() || isNextLogin())	//First Login
			return true;
		else {
			try {
				theSettings = Services.getUserManager().getAdvancedPwdSettings();
				if (!theSettings.isPwdChangeReqd())
					return false;
				
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY,0);
				today.set(Calendar.MINUTE,0);
				
				Calendar passExpirationDate = getPassExpirationDate(theSettings);

				return today.after(passExpirationDate); 
			} catch (ServiceNotAvailableException sae) {
				throw new RemoteException();
			}
		}
	}
	
	/**
	 * 
	 * @param pwdSettings
	 * @return last password change + password change frequency
	 */
	private Calendar getPassExpirationDate(PwdSettings pwdSettings){
		Calendar dateToChange = Calendar.getInstance();
		dateToChange.setTimeInMillis(lastChangedPassword + (pwdSettings.getPwdChangeFrequency()*millisPerDay));
		return dateToChange;
	}
	
	/**
	 * Gets if this user can expire. A User Admin never expires.
	 * @return boolean
	 * @throws RemoteException
	 * @throws ServiceNotAvailableException
	 */
	public boolean canExpire() throws RemoteException, ServiceNotAvailableException {
		PwdSettings settings;
		if (rights == USER_ADMIN_RIGHTS)
			return false;
		settings = Services.getUserManager().getAdvancedPwdSettings();
		return settings.isUserExpiry();
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public Calendar getLastPasswordSetDate() {
		return lastPasswordSetDate;
	}

	public void setLastPasswordSetDate(Calendar lastPasswordSetDate) {
		this.lastPasswordSetDate = lastPasswordSetDate;
	}
	
/**
 * Returns the Role of the user.
 * @return Role
 */
	public Role getRole() {
		return mRole;
	}
	
	/**
	 * Sets the role of the user.
	 * @param role
	 */
	public void setRole(Role role) {
		mRole = role;
	}
	
	/**
	 * Checks if the user has the required permission to do the current operation.
	 * @param parPermission
	 * @return true if this user has the required permission to do the current operation, else false
	 */
	public boolean hasPermission(String parPermission) {

		return mRole.getAclEntry().checkPermission(getUserPermission(parPermission));

	}

	/**
	 * Checks if there already is a permission item for this permission in the list. If it exists, this instance is returned, otherwise it is created and added to the list and then returned.
	 * @param parPermission
	 * @return the permission.
	 */
	private Permission getUserPermission(String parPermission) {
		if (mPermissionMap.get(parPermission) == null) {
			mPermissionMap.put(parPermission, new UserPermission(parPermission));
		}
		return mPermissionMap.get(parPermission);
	}
	
	/**
	 * Sets the role instance to be used depending on the rights.
	 * @param userName
	 * @param rights
	 */
	protected void loadUserRole(String userName, int rights) {
		switch (rights) {
		case User.SUPERVISOR_RIGHTS:
			mRole = new SupervisorRole(userName);
			break;
		case User.OPERATOR_RIGHTS:
			mRole = new OperatorRole(userName);
			break;
		case User.CONFIG_ADMIN_RIGHTS:
			mRole = new ConfigurationAdminRole(userName);
			break;
		case User.USER_ADMIN_RIGHTS:
			mRole = new UserAdminRole(userName);
			break;
		case User.SYSTEM_ADMIN_RIGHTS:
			mRole = new SystemAdminRole(userName);
			break;
		default:
			mRole = new SupervisorRole(userName);
			break;
		}
	}
	
	/**
	 * Gets the time when the last login was done by the user.
	 * @return the time of the last login, or null if the user never logged in.
	 */
	public Calendar getLastLoggedInDate() {
		Calendar time = Calendar.getInstance();
		if (lastLoggedInDate == 0) return null;
		time.setTimeInMillis(lastLoggedInDate);
		return time;
	}
	
	/**
	 * Sets the time when the last login was done by the user.
	 * @param lastLoggedInDate
	 */
	public void setLastLoggedInDate(long lastLoggedInDate) {
		this.lastLoggedInDate = lastLoggedInDate;
	}
	
	/**
	 * Gets the number of login failed attempts for the user.
	 * @return the number of failed attempts
	 */
	public int getLoginFailedAttempts() {
		return loginFailedAttempts;
	}
	
	/**
	 * Sets the number of login failed attempts for the user.
	 * @param theloginFailedAttempts
	 */
	public void setLoginFailedAttempts(int theloginFailedAttempts) {
		this.loginFailedAttempts = theloginFailedAttempts;
	}
	
	/**
	 * This method returns if this is the first login.
	 * @return true or false
	 */
	public boolean isFirstLogin() {
		return firstLogin;
	}
	
	/**
	 * Sets whether this is the first login.
	 * @param firstLogin
	 */
	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}
	
	/**
	 * Gets the user creation date
	 * @return Calendar
	 */
	public Calendar getUserCreationDate() {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(userCreationDate);
		return time;
	}

	/**
	 * Sets the time when the user was created.
	 * @param userCreationDate the creation time in milliseconds.
	 */
	public void setUserCreationDate(long userCreationDate) {
		this.userCreationDate = userCreationDate;
	}
	
	/**
	 * This method returns if a password change is required at the next login.
	 * @return true or false
	 */
	public boolean isNextLogin() {
		return nextLogin;
	}

	public void setNextLogin(boolean nextLogin) {
		this.nextLogin = nextLogin;
	}
	
	public int getOldRights() {
		return oldRights;
	}
	
	public void setOldRights(int rights) {
		this.oldRights = rights;
	}
	
	/**
	 * Gets the locking date of this user.
	 * @return long - a number that describes a certain moment in time.
	 */
	public long getLockingDate() {
		return lockingDate;
	}
	
	/**
	 * Sets the locking date of the user.
	 * @param lockingDate - a number that describes a certain moment in time.
	 */
	public void setLockingDate(long lockingDate) {
		this.lockingDate = lockingDate;
	}

	/**
	 * Get from the SecureRemoteObject a sessionid.
	 * This id identifies the user and maybe used as a key for the getUser method in UserManager
	 * 
	 * @return the String with the session id.
	 * @throws  ServerNotActiveException
	 * @throws ServiceNotAvailableException
	 */
	public static String getUserSessionId() throws ServerNotActiveException, ServiceNotAvailableException{
		try{
			String sessionString = SecureRemoteObject.getClientVMId();
			if (sessionString != null)
				return sessionString;
		} catch( NullPointerException e ) {
			throw new ServiceNotAvailableException ( e.getMessage() );	
		}
		return null;
	}
}
