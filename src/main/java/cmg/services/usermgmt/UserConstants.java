package cmg.services.usermgmt;

import cmg.services.Services;

import java.io.File;

/**
 * User Constants related to UserManagement
 */

public class UserConstants {

    // private constructor to prevent instanciation
    private UserConstants() {
    }

    /**
     * Computed once when the class is first loaded, using Services.getEtcPath(). It ends with a
     * separator so that USER_PROPERTIES_FILENAME can be appended directly, giving
     * <etc>/user/UserProperties.ini.
     */
    public static final String USER_PROPERTIES_FILE_LOCATION = Services.getEtcPath() + java.io.File.separator + "user" + java.io.File.separator;

    public static final String USER_PROPERTIES_FILENAME = "UserProperties.ini";
    /**
     * Section and key values below must match the names stored in UserProperties.ini exactly.
     * Changing a value makes existing entries unreadable under the new name.
     */
    public static final String FORBIDDEN_LIST ="FORBIDDEN_LIST"; //Section name of the forbidden list
    /**
     * The constant name is spelled differently from the stored section name. The string value is
     * what gets matched.
     */
    public static final String OVERALL_PROPERITIES ="OVERALL_PROPERTIES"; //Section name of the overall properties

    public static final String HOST_NAME = "systemprop"; //Key name for each system hostname as stored in the User Properties file

    public static final String CONFIGURATION_REVISION = "revision"; //Key name of the configuration revision in the User Properties file.
    public static final String CONFIGURATION_VERSION = "version"; //Key name for each version string corresponding to the user in User Properties file.
    public static final String CONFIGURATION_BUILD = "buildnumber"; // Key of build number in the properties
    public static final String DEPARTMENT = "dept"; // Key name for each of the Customers dept as stored in the User Properties file.
    public static final String PHONE = "phone"; //Key name for each phone number corresponding to the user in User Properties file
    public static final String EMAIL_ID = "email_id"; // Key name for each of the Customers EMAID ID as stored in the User Properties file.
    public static final String LAST_LOGGED_IN_DATE = "last_logged_in"; //Key name for each of the Customer' last logged in time as stored in the User Properties file.
    public static final String LOGIN_ATTEMPTS = "loginAttempts"; // Key name for each of the Customer' Login Attempts
    /**
     * The key string differs from the constant name. The file entry is named "locked".
     */
    public static final String USER_ACC_STATUS = "locked"; //Key name for each of the Customer's account status.
    public static final String PASSWORD_CHANGED = "password_changed"; //Key name for each of the Customer account's Password needed to be changed or not.
    public static final String USER_CREATION_DATE = "user_creation_date"; //Key name for date on which users created.
    public static final String FIRST_LOGIN = "first_login"; //Key name for if it is first login or not
    public static final String PASSWORD = "password";// Key name for each user's password.
    public static final String RIGHTS = "rights"; //Key name for each user's rights.
    public static final String ORG_RIGHTS = "org_rights"; //Key name for each user's original rights.
    public static final String HISTORY = "history"; //Key name for each of the Customer's History of passwords in the User Properties file.
    public static final String END_VALUE = "end_value"; //Key name for the end value.
    public static final String NEXT_LOGIN = "next_login"; //Key name for each of the Customer's to have next login time.
    public static final String LOCKING_DATE = "locking_date"; //Key name for each of the Customer for locking date purpose.
    public static final String LAST_HOST = "last_host";

    public static final String SECRET = "v4";
}
