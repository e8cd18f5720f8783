package cmg.services.usermgmt;

import com.ericsson.cm.common.util.IniFile;

/**
 * Provides access to the values in the SYSTEM_SETTINGS section of the UserProperties.ini file.
 */
public enum AuthSystemSettings {

    /** The configuration field value of the maximum number of attempts. */
    MAX_LOGIN_ATTEMPTS("Max_Login_Attempts"),
    /** The configuration field indicating whether the password change is required or not. */
    PWD_CHANGE_REQD("Pwd_Change_Reqd"),
    /** The configuration field indicating whether the user expires or not. */
    USER_EXPIRY("User_Expiry"),
    /** The configuration field value indicating the password change frequency. */
    PWD_CHANGE_FREQUENCY("Pwd_Change_Frequency"),
    /** The configuration field value indicating the time at which a user expires . */
    USER_EXPIRY_TIME("User_Expiry_Days"),
    /** The configuration field indicating whether the user can be unlocked or not by the system after a period of time has transpired since the account was locked. */
    USER_UNLOCK("User_Unlock"),
    /** The configuration field value indicating the perios of time after a user has been locked that the system will unlock the user account. */
    USER_UNLLOCK_TIME("User_Unlock_Time"),
    /** The configuration field value indicating if a user is required to change a password on first login.  False implies the user is not required to do so. */
    PWD_CHANGE_AT_FIRST_LOGIN("pwdChangeAtFirstLogin"),
    /** The configuration field value indicating the number of passwords a user must use before he may reuse a password. */
    PWD_HISTORY("pwdHistory"),
    /** The configuration field value indicating whether Gui sessions time out after a period of inactivity. */
    GUI_SESSION_TIMEOUT("Gui_Session_Timeout"),
    /** The configuration field value indicating inactive period after which Gui sessions are executed automatically.  Ie. blackened or terminated */
    GUI_SESSION_TIMEOUT_TIME("Gui_Session_Timeout_Time"),
    /** The configuration field value indicating the GUI Session Timeout mode. Value: Lock, LockBlack, Terminate*/
    GUI_SESSION_TIMEOUT_MODE("Gui_Session_Timeout_Mode"),
    /** The configuration field value indicating if the legal notice is active. */
    GUI_LEGAL_NOTICE_FLAG("Gui_Legal_Notice_Flag"),
    /** The configuration field value indicating the legal notice. */
    GUI_LEGAL_NOTICE("Gui_Legal_Notice"),
    /** The configuration field indicating whether the information of the last login needs to be displayed or not. */
    GUI_SHOW_LAST_LOGIN("Show_Last_Login");

    /**
     * As in AuthPwdSettings, this key string is the stored entry name, and it need not match the
     * constant name. USER_EXPIRY_TIME, for example, is stored under "User_Expiry_Days".
     */
    private final String key;
    /**
     * All constants of this enum share this section, so two constants with the same key would read
     * and write the same entry.
     */
    private static final String SUBJECT = "SYSTEM_SETTINGS";

    AuthSystemSettings(String key) {
        this.key = key;
    }

    /**
     Update the value of the call variable settings in the UserProperties.ini.

     @param iniFile The IniFile object in which the value needs to be set.
     @param value The value of the variable.

     @throws NullPointerException if iniFile is null.
     **/
    public void setValue(com.ericsson.cm.common.util.IniFile iniFile, String value) {
        // Changes only the in-memory IniFile. Nothing is persisted here.
        iniFile.setValue(SUBJECT, key, value);
    }

    /**
     Obtain the current value of one of the properties values in UserProperties.ini file.

     @param iniFile The IniFile object from which the value of the variable needs to be retrieved.

     @throws NullPointerException if iniFile is null.
     **/
    public String getValue(com.ericsson.cm.common.util.IniFile iniFile) {
        // The raw string is returned as stored. Callers parse flags, times and modes such as the
        // values of SessionLockMode themselves.
        return iniFile.getValue(SUBJECT, key);
    }

    /**
     * Exposes the stored entry name so callers can address the same entry without going through
     * getValue or setValue.
     */
    public String getKey() {
        return this.key;
    }
}
