package cmg.services.usermgmt;

import com.ericsson.cm.common.util.IniFile;

/**
 * Provides access to the values in the PASSWORD_PROPERTIES section of the UserProperties.ini file.
 */

public enum AuthPwdSettings {

    /** The configuration field value of the minimum length of a password. */
    MINLENGTH("minLength"),
    /** The configuration field value of the maximum length of a password. */
    MAXLENGTH("maxLength"),
    /** The configuration field value indicating whether the password must contain a upper case character. */
    UPPERCASE_REQUIRED("isUpperCaseReqd"),
    /** The configuration field value indicating whether the password must contain a lower case character. */
    LOWERCASE_REQUIRED("isLowerCaseReqd"),
    /** The configuration field value indicating whether the password must contain a numeric character. */
    NUMBERS_REQUIRED("isNumbersReqd"),
    /** The configuration field value indicating whether the password must contain a non alpha-numeric character. */
    NONALPHANUMERIC_REQUIRED("isNonAlphanumericReqd"),
    /** The configuration field value indicating the minimum number of character difference between the password and username. */
    DIFFUSERNAMECHARS("diffUserNameChars"),
    /** The configuration field value indicating whether a password may contain a string and, the same string in reverse form an in turn when compared to the username. */
    MIRROR_REQUIRED("isMirrorReqd"),
    /** The configuration field value indicating the number of times a character can repeat consecutively in the password. */
    REPEATING_CHARS("repeatingChars"),
    /** The configuration field value for ascending and descending character sequences in the password. */
    ASCEND_DESCEND("ascendDescend"),
    /** The configuration field value indicating the number of days a password is valid for since it was last changed. */
    LIFESPAN("pwdLifespan");

    /**
     * Each constant's key is the entry name read from and written to the INI file. Renaming a
     * constant is harmless, but changing a key string stops existing files from matching.
     */
    private final String key;
    /**
     * Every constant of this enum reads and writes only inside this one INI section.
     */
    private static final String SUBJECT = "PASSWORD_PROPERTIES";

    AuthPwdSettings(String key) {
        this.key = key;
    }

    /**
     Update the value of the call variable settings in the UserProperties.ini.

     @param iniFile The IniFile object in which the value needs to be set.
     @param value The value of the variable.

     @throws NullPointerException if iniFile is null.
     **/
    public void setValue(com.ericsson.cm.common.util.IniFile iniFile, String value) {
        // Writes to the IniFile object only. Saving it to disk is left to the owner of that
        // object.
        iniFile.setValue(SUBJECT, key, value);
    }

    /**
     Obtain the current value of one of the properties values in UserProperties.ini file.

     @param iniFile The IniFile object from which the value of the variable needs to be retrieved.

     @throws NullPointerException if iniFile is null.
     **/
    public String getValue(com.ericsson.cm.common.util.IniFile iniFile) {
        // The value comes back as the raw string stored in the file. Parsing into numbers or
        // booleans is left to the caller.
        return iniFile.getValue(SUBJECT, key);
    }

}
