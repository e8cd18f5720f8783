/*
 * Validates a proposed password against configurable rules and against the user's stored passwords
 * in users.ini under the etc path. isValidPassword runs a fixed chain of private checks, and each
 * one either returns OK or throws InvalidPasswordException. The first failed rule ends the chain,
 * and its ResultCode becomes the result. Checks that need stored data read the users ini file and
 * pass candidate text to the user manager's encrypt, mixed with the user's original rights.
 * Reading the rights can also copy them to an org_rights entry, save the file and re-sign it with
 * the configured signature and key files.
 */
package cmg.services.usermgmt.pwdcheck;

import cmg.services.Services;
import cmg.services.jca.VerifySignatures;
import cmg.services.jca.util.VerificationException;
import cmg.services.usermgmt.ResultCode;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Class to validate passwords.
 * 
 */
public class PasswordValidationImpl implements PasswordValidation {

    /**
     * Receives FINER messages naming the user and the failed rule. Each message is built only when
     * FINER is enabled.
     */
    private final Logger myLogger;
    /**
     * These three paths are used only by encodeFile, which passes them to VerifySignatures.encode
     * after a value has been saved to the users file.
     */
    final private String mUserFileName;
    final private String mPubKeyFileName;
    final private String mSigFileName;
    /**
     * Built once when the class loads, from the etc path that Services reports at that time. Both
     * the history lookup and the old-password check create an IniFile over this path.
     */
    private final static String INI_PATH =
        Services.getEtcPath() + File.separator + "users.ini";

    public PasswordValidationImpl(Logger myLogger,
                                  String parUserFileName,
                                  String parPubKeyFileName,
                                  String parSigFileName) {
        this.myLogger = myLogger;
        mUserFileName = parUserFileName;
        mPubKeyFileName = parPubKeyFileName;
        mSigFileName = parSigFileName;
    }

    /*
     * Method to validate a password. Return OK when password meets all
     * validation criteria.
     */
    @Override
    public ResultCode isValidPassword(final PwdSettings pwdSettings,
                                      final String userName,
                                      final String oldpassword,
                                      final String newpassword,
                                      final String retypePassword)
        throws ServiceNotAvailableException, RemoteException {
        // Order matters: the retype and old-password checks run before the content rules. A
        // mismatch or a wrong old password is therefore reported even when the new password also
        // breaks a length or character rule. minLength calls length() on newpassword and the
        // settings getters dereference pwdSettings, so both must be non-null.
        try {
            PwdSettings thePwdSettings = pwdSettings;

            checkRetypePwdMismatch(userName, newpassword, retypePassword);
            checkOldPwd(userName, oldpassword, newpassword);
            minLength(userName, newpassword, thePwdSettings.getMinLength());
            maxLength(userName, newpassword, thePwdSettings.getMaxLength());
            isUpperCaseRequired(userName, newpassword,
                thePwdSettings.isUpperCaseReqd());
            isLowerCaseRequired(userName, newpassword,
                thePwdSettings.isLowerCaseReqd());
            isNumbersRequired(userName, newpassword,
                thePwdSettings.isNumbersReqd());
            isNonAlphanumericRequired(userName, newpassword,
                thePwdSettings.isNonAlphanumericReqd());
            numberOfCharsDiffFromUserName(userName, newpassword,
                thePwdSettings.getDiffUserNameChars());
            mirrorAllowed(userName, newpassword, thePwdSettings.isMirrorReqd());
            numberOfRepeatingCharsAllowed(userName, newpassword,
                thePwdSettings.getRepeatingChars());
            charsInAscendingDescendingOrder(userName, newpassword,
                thePwdSettings.getAscendDescend());
            isPwdForbidden(userName, newpassword,
                thePwdSettings.getForbiddenlist());
        } catch (InvalidPasswordException ex) {
            // The exception carries the code of the first failed check. Later checks never run, so
            // each call reports only one reason.
            return ex.getErrorCode();
        }
        // Reached only when no check threw. The values the private checks return are ignored here.
        return ResultCode.OK;
    }

    /**
     * Method to check whether old password is wrong.
     * 
     * @param userName
     * @param oldPass
     * @param newpass
     * @throws InvalidPasswordException
     * @throws ServiceNotAvailableException
     * @throws RemoteException
     */
    private ResultCode checkOldPwd(String userName, String oldPass,
                                   String newpass)
        throws InvalidPasswordException, ServiceNotAvailableException,
               RemoteException {
        // A null old password skips both the comparison with the stored password and the equality
        // check against the new password.
        if (oldPass == null) {
            return ResultCode.OK;
        }

        // Reads users.ini and may update and re-sign it through getOriginalRights, so this check
        // can change files even when it passes.
        if (oldPassWrong(userName, oldPass)) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The password for user [" + userName +
                               "] is invalid. Reason: The old password is wrong.");
            throw new InvalidPasswordException("The old password is wrong.",
                                               ResultCode.PASSWORD_OLDWRONG);
        } else if (newpass != null && oldPass.equals(newpass)) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The password for user [" + userName +
                               "] is invalid. Reason: The password has already been used before.");
            // Only a direct repeat of the given old password is caught here. Other stored
            // passwords are compared in isUsedInHistory.
            throw new InvalidPasswordException("Password already used before.",
                                               ResultCode.PASSWORD_HISTORY_ALREADY_USED);
        }
        return ResultCode.OK;
    }


    /**
     * Method to check whether the re-typed password matches the new password.
     * 
     * @param userName
     * @param newpass
     * @param retPass
     * @throws InvalidPasswordException
     */
    private ResultCode checkRetypePwdMismatch(String userName, String newpass,
                                              String retPass)
        throws InvalidPasswordException {
        // A null retype value turns this check off. A non-null one must equal newpass exactly,
        // case included.
        if (retPass == null) {
            return ResultCode.OK;
        }

        if (retypeMismatch(newpass, retPass)) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The password for user [" + userName +
                               "] is invalid. Reason: The re-typed password does not match the new password.");
            throw new InvalidPasswordException("The re-typed password does not match the new password.",
                                               ResultCode.PASSWORD_RETYPEWRONG);
        }
        return ResultCode.OK;
    }


    /**
     * This method validates whether the give password matches any of the
     * given forbidden password patterns
     * 
     * @param userName
     * @param password
     * @param forbiddenPwds
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode isPwdForbidden(String userName, String password,
                                      Set<String> forbiddenPwds)
        throws InvalidPasswordException {
        // A null set turns the check off, and an empty set passes because the loop never runs.
        if (forbiddenPwds == null)
            return ResultCode.OK;

        for (String forbiddenPwd : forbiddenPwds) {
            // Each entry is a regular expression that must match the whole password, not just part
            // of it. With the entry "pass.*", "password1" is rejected but "mypassword" is not. An
            // entry that is not a valid pattern makes matches throw PatternSyntaxException.
            if (password.matches(forbiddenPwd)) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: The password is forbidden.");
                throw new InvalidPasswordException("The password is forbidden.",
                                                   ResultCode.PASSWORD_FORBIDDEN);
            }
        }
        return ResultCode.OK;
    }

    /**
     * Method to enforce password minimum length rule.
     * 
     * @param password
     * @param minLength
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode minLength(String userName, String password,
                                 int minLength)
        throws InvalidPasswordException {
        // Length is counted in UTF-16 chars, so a character outside the Basic Multilingual Plane
        // counts as two. A password exactly minLength long passes: minLength 8 accepts 8 chars and
        // rejects 7.
        if (password.length() < minLength) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The password for user [" + userName +
                               "] is invalid. Reason: Password must be longer than " +
                               minLength + " characters.");
            throw new InvalidPasswordException("Password too small.",
                                               ResultCode.PASSWORD_LENGTH);
        }

        return ResultCode.OK;
    }

    /**
     * Method to enforce Max Length defined in settings.
     * 
     * @param password
     * @param maxLength
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode maxLength(String userName, String password,
                                 int maxLength)
        throws InvalidPasswordException {
        // A password exactly maxLength long passes. Both length checks report PASSWORD_LENGTH, so
        // the code alone does not tell the caller whether the password was too short or too long.
        if (password.length() > maxLength) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The password for user [" + userName +
                               "] is invalid. Reason: Password must be shorter than " +
                               maxLength + " characters.");
            throw new InvalidPasswordException("Password too big.",
                                               ResultCode.PASSWORD_LENGTH);
        }

        return ResultCode.OK;
    }

    /**
     * Method to enforce the isUpperCaseReqd rule.
     * 
     * @param userName
     * 
     * @param password
     * @param isUpperCaseRequired
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode isUpperCaseRequired(String userName, String password,
                                           boolean isUpperCaseRequired)
        throws InvalidPasswordException {
        if (isUpperCaseRequired) {
            // Pattern.matches needs the whole string to match, hence the .* on both sides.
            // \p{Upper} covers only ASCII A-Z, so an accented capital letter does not satisfy this
            // rule.
            if (!Pattern.matches(".*\\p{Upper}.*", password)) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: Password must contain at least one Upper case character.");
                throw new InvalidPasswordException("Password must contain at least one Upper case character.",
                                                   ResultCode.PASSWORD_UPPERCASE);
            }
        }

        return ResultCode.OK;
    }

    /**
     * Method to enforce isLowerCaseReqd logic.
     * 
     * @param userName
     * 
     * @param password
     * @param isLowerCaseRequired
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode isLowerCaseRequired(String userName, String password,
                                           boolean isLowerCaseRequired)
        throws InvalidPasswordException {
        if (isLowerCaseRequired) {
            // As with upper case, \p{Lower} matches only ASCII a-z.
            if (!Pattern.matches(".*\\p{Lower}.*", password)) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: Password must contain at least one Lower case character.");
                throw new InvalidPasswordException("Password must contain at least one Lower case character.",
                                                   ResultCode.PASSWORD_LOWERCASE);
            }
        }

        return ResultCode.OK;
    }

    /**
     * Method to enforce isNumbersReqd logic.
     * 
     * @param userName
     * 
     * @param password
     * @param isNumbersRequired
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode isNumbersRequired(String userName, String password,
                                         boolean isNumbersRequired)
        throws InvalidPasswordException {
        if (isNumbersRequired) {
            // \p{Digit} matches only the ASCII digits 0-9.
            if (!Pattern.matches(".*\\p{Digit}.*", password)) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: Password must contain at least one number [0-9].");
                throw new InvalidPasswordException("Password must contain at least one number [0-9].",
                                                   ResultCode.PASSWORD_NUMS_REQD);
            }
        }

        return ResultCode.OK;
    }


    /**
     * Method to enforce isNonAlphanumericReqd logic.
     * 
     * @param userName
     * 
     * @param password
     * @param isNonAlphaNumericRequired
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode isNonAlphanumericRequired(String userName,
                                                 String password,
                                                 boolean isNonAlphaNumericRequired)
        throws InvalidPasswordException {
        if (isNonAlphaNumericRequired) {
            // [^\p{Alnum}] matches any char other than an ASCII letter or digit. A space, a symbol
            // or a non-ASCII letter such as é therefore satisfies this rule.
            if (!Pattern.matches(".*[^\\p{Alnum}].*", password)) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: Password must contain at least one Non-Alphanumerics characters.");
                throw new InvalidPasswordException("Password must contain at least one Non-Alphanumerics characters.",
                                                   ResultCode.PASSWORD_NONALPHA_REQD);
            }
        }

        return ResultCode.OK;
    }


    /**
     * Method to dictate number of Characters different from user name based on
     * the diffUserNameChars variable.
     * 
     * @param userName
     * @param password
     * @param diffUserNameChars
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode numberOfCharsDiffFromUserName(String userName,
                                                     String password,
                                                     int diffUserNameChars)
        throws InvalidPasswordException {
        // Zero turns the rule off. A negative value never fails either, because the count below
        // cannot go under zero.
        if (diffUserNameChars == 0) {
            return ResultCode.OK;
        }

        boolean isMatch;
        int theDiffChar = 0;

        // Counts password chars that appear nowhere in the user name, case-sensitively, with
        // repeats counted each time. User "bob" with password "bobby1" gives 2 (y and 1), so a
        // required value of 3 fails.
        for (int i = 0; i < password.length(); i++) {
            char charPoint = password.charAt(i);
            isMatch = false;
            for (int j = 0; j < userName.length(); j++) {
                if (charPoint == userName.charAt(j)) {
                    isMatch = true;
                    break;
                }
            }

            if (isMatch == false) {
                theDiffChar++;
            }
        }
        if (theDiffChar < diffUserNameChars) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The password for user [" + userName +
                               "] is invalid. Reason: Password must have " +
                               diffUserNameChars +
                               " characters different from User name.");
            throw new InvalidPasswordException("Password must have " +
                                               diffUserNameChars +
                                               " characters different from User name.",
                                               ResultCode.USERNAME_DIFF_CHARS);
        }
        return ResultCode.OK;
    }

    /**
     * Method to enforce mirrorReqd logic.
     * 
     * @param userName
     * 
     * @param password
     * @param isMirrorRequired
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode mirrorAllowed(String userName, String password,
                                     boolean isMirrorRequired)
        throws InvalidPasswordException {
        // Rejects only an exact, case-sensitive reversal of the whole user name, and only when the
        // flag is false. User "alice" with password "ecila" fails, while "Ecila" passes.
        if (!isMirrorRequired &&
            getStringReversal(password).equals(userName)) {
            if (myLogger.isLoggable(Level.FINER))
                myLogger.finer("The password for user [" + userName +
                               "] is invalid. Reason: Mirror of User name is not allowed as password.");
            throw new InvalidPasswordException("Mirror of User name is not allowed as password.",
                                               ResultCode.PASSWORD_MIRROR);
        }

        return ResultCode.OK;
    }

    /**
     * Method to enforce repeatingChars logic.
     * 
     * @param userName
     * 
     * @param password
     * @param repeatingChars
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode numberOfRepeatingCharsAllowed(String userName,
                                                     String password,
                                                     int repeatingChars)
        throws InvalidPasswordException {
        // Values below 2 turn the rule off, as do values longer than the password, since a run
        // that long cannot occur.
        if (repeatingChars < 2 || repeatingChars > password.length()) {
            return ResultCode.OK;
        }

        boolean isMatch;

        // Slides a window of repeatingChars chars over the password. A length of 6 with
        // repeatingChars 3 tests start positions 0 to 3.
        for (int cntPwd = 0; cntPwd <
                             password.length() - repeatingChars + 1; cntPwd++) {
            char charPoint = password.charAt(cntPwd);
            isMatch = false;
            int tmpPwdChar = cntPwd;

            // isMatch turns true as soon as a char in the window differs from the window's first
            // char. If it stays false, the window is one char repeated, such as "aaa" in "xaaab"
            // with repeatingChars 3.
            for (int j = 0; j < repeatingChars - 1; j++) {
                if (charPoint != password.charAt(tmpPwdChar + 1)) {
                    isMatch = true;
                    break;
                }
                tmpPwdChar++;
            }

            if (isMatch == false) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: Password cannot have " +
                                   repeatingChars +
                                   " consecutive repeating characters.");
                throw new InvalidPasswordException("Password cannot have " +
                                                   repeatingChars +
                                                   " consecutive repeating characters.",
                                                   ResultCode.REPEATING_CHARS);
            }
        }
        return ResultCode.OK;
    }

    /**
     * Method to enforce ascendDescend logic.
     * 
     * @param userName
     * 
     * @param password
     * @param ascendDescend
     * @return
     * @throws InvalidPasswordException
     */
    private ResultCode charsInAscendingDescendingOrder(String userName,
                                                       String password,
                                                       int ascendDescend)
        throws InvalidPasswordException {
        // Same guard as the repeat check: values below 2, or longer than the password, turn the
        // rule off.
        if (ascendDescend < 2 || ascendDescend > password.length()) {
            return ResultCode.OK;
        }

        boolean isNotAscending, isNotDescending;
        int j, tmpPwdChar;

        // Each start position is tested for two kinds of run of ascendDescend chars. In one, each
        // char code is one above the next; in the other, each is one below the next.
        for (int cntPwd = 0; cntPwd <
                             password.length() - ascendDescend + 1; cntPwd++) {
            isNotAscending = false;
            tmpPwdChar = cntPwd;

            for (j = 0; j < ascendDescend - 1; j++) {
                // This loop flags runs where each char is one higher than the char after it, such
                // as "cba" or "321" with ascendDescend 3. The comparison is on raw char codes, not
                // letters or digits.
                if (password.charAt(tmpPwdChar) !=
                    password.charAt(tmpPwdChar + 1) + 1) {
                    isNotAscending = true;
                    break;
                }
                tmpPwdChar++;
            }

            if (isNotAscending == false) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: Password cannot have " +
                                   ascendDescend + " ascending characters.");
                throw new InvalidPasswordException("Ascending characters not allowed.",
                                                   ResultCode.ASCEND_DESCEND_CHARS);
            }
            isNotDescending = false;
            tmpPwdChar = cntPwd;

            for (j = 0; j < ascendDescend - 1; j++) {
                // This loop flags runs where each char is one lower than the char after it, such
                // as "abc" or "789" with ascendDescend 3. Both kinds of run report
                // ASCEND_DESCEND_CHARS.
                if (password.charAt(tmpPwdChar) !=
                    password.charAt(tmpPwdChar + 1) - 1) {
                    isNotDescending = true;
                    break;
                }
                tmpPwdChar++;
            }

            if (isNotDescending == false) {
                if (myLogger.isLoggable(Level.FINER))
                    myLogger.finer("The password for user [" + userName +
                                   "] is invalid. Reason: Password cannot have " +
                                   ascendDescend + " descending characters.");
                throw new InvalidPasswordException("Descending characters not allowed.",
                                                   ResultCode.ASCEND_DESCEND_CHARS);
            }
        }

        return ResultCode.OK;
    }

    /**
     * Method gets the reverse of the given string.
     * 
     * @param input
     * @return
     */
    private String getStringReversal(String input) {
        // StringBuilder.reverse reverses by char but keeps surrogate pairs in their original
        // order.
        StringBuilder revStr = new StringBuilder(input);
        return revStr.reverse().toString();
    }

    @Override
    public ResultCode isUsedInHistory(PwdSettings pwdSettings, String userName,
                                      String newPassword)
            throws ServiceNotAvailableException, RemoteException {
        // A new IniFile over users.ini is created on each call instead of being kept in a field.
        IniFile users = new IniFile(INI_PATH, true);

        String key = "history";
        // History entries are read as history0, history1 and so on. The scan stops at the first
        // missing or empty key, so history2 is never read when history1 is absent.
        Integer i = 0;
        String value = users.getValue(userName, key + i.toString());
        List<String> oldPasswords = new Vector<>();
        while (value != null && !value.isEmpty()) {
            oldPasswords.add(value);
            i++;
            value = users.getValue(userName, key + i.toString());
        }

        // Builds the same input shape as oldPassWrong: the password, then the original rights as a
        // decimal number, then "v4". With rights 6, the input for "pw" is "pw6v4".
        String encryptedPwd =
            Services.getUserManager().encrypt(newPassword +
                    getOriginalRights(users, userName) + "v4");

        // The current stored password also counts as used. Unlike the rule checks, reuse is
        // reported by returning GENERAL, not by throwing.
        if (encryptedPwd.equals(users.getValue(userName, "password"))) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("The password for user [" + userName +
                        "] is invalid. Reason: Password already used before.");
            }
            return ResultCode.GENERAL;
        }

        // Each stored history value is compared by exact string equality.
        if (oldPasswords.contains(encryptedPwd)) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("The password for user [" + userName +
                        "] is invalid. Reason: Password already used before.");
            }
            return ResultCode.GENERAL;
        }

        return ResultCode.OK;
    }

    /**
     * Prefers the org_rights value. When that is absent, it falls back to rights and copies the
     * value into org_rights. Later calls then keep using that copy even if rights changes.
     */
    private int getOriginalRights(IniFile users, String name) {
        String rightsStr = users.getValue(name, "org_rights");
        if (rightsStr == null) {
            rightsStr = users.getValue(name, "rights");
            if (rightsStr != null)
                setAndSaveUserFile(users, name, "org_rights", rightsStr);
        }

        // The stored value is read as binary, so "110" gives 6. With neither entry present, the
        // result is 0. A value that is not made of binary digits makes parseInt throw
        // NumberFormatException.
        return null != rightsStr ? Integer.parseInt(rightsStr, 2) : 0;
    }

    /**
     * Synchronized on this instance, so one save and its re-signing finish before another starts
     * through the same object.
     */
    private synchronized void setAndSaveUserFile(IniFile parIniFile,
                                                 String parSubject,
                                                 String parVariable,
                                                 String parValue) {
        parIniFile.setAndSaveValue(parSubject, parVariable, parValue);
        // Re-signing follows every save and uses the paths given to the constructor, not INI_PATH.
        encodeFile(mUserFileName, mSigFileName, mPubKeyFileName);
    }

    private void encodeFile(String parFileName, String parSignatureFileName,
                            String parPublicKeyFileName)
        throws IllegalArgumentException {
        try {
            VerifySignatures.encode(parFileName, parSignatureFileName,
                                    parPublicKeyFileName);
        } catch (VerificationException aVerificationException) {
            // Only the message is carried over; the VerificationException is not attached as the
            // cause.
            throw new IllegalArgumentException(aVerificationException.getMessage());
        }
    }

    /**
     * Method to check whether the old password entered is wrong.
     * 
     * @param userName
     * @param oldPass
     * @return
     * @throws ServiceNotAvailableException
     * @throws RemoteException
     */
    private boolean oldPassWrong(String userName, String oldPass)
        throws ServiceNotAvailableException, RemoteException {

        IniFile users = new IniFile(INI_PATH, true);
        String refPassword = users.getValue(userName, "password");
        // String.valueOf gives the same decimal text that isUsedInHistory gets from string
        // concatenation, so both methods build identical input for encrypt.
        String rights = String.valueOf(getOriginalRights(users, userName));
        String decryptedPasswd =
            Services.getUserManager().encrypt(oldPass + rights + "v4");
        // The old password counts as wrong when the encrypted candidate differs in any way from
        // the stored password value, compared case-sensitively.
        return !refPassword.equals(decryptedPasswd);
    }


    /**
     * Method to check whether retPass differs from newPass.
     * 
     * @param newPass
     * @param retPass
     * @return
     */
    private boolean retypeMismatch(String newPass, String retPass) {
        // Exact equality, case included. newPass must be non-null here, because the caller checks
        // only retPass for null.
        return !newPass.equals(retPass);
    }

}
