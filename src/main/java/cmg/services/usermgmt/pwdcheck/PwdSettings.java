package cmg.services.usermgmt.pwdcheck;

import cmg.services.usermgmt.SessionLockMode;

import java.io.Serializable;
import java.util.TreeSet;

/**
 * Holder for password, lockout, expiry and GUI session settings. Setters store values as given,
 * with no range checks, so a minLength above maxLength or a negative count is kept unchanged.
 */
public class PwdSettings implements Serializable {

   /**
    * Fixed serial version. Changing it makes previously serialized instances fail to deserialize
    * with InvalidClassException.
    */
   private static final long serialVersionUID = -991237053955119024L;
   private int minLength;
   private int maxLength;
   private boolean isUpperCaseReqd;
   private boolean isLowerCaseReqd;
   private boolean isNumbersReqd;
   private boolean isNonAlphanumericReqd;
   private int diffUserNameChars;
   private boolean isMirrorReqd;
   private int repeatingChars;
   private int ascendDescend;
   private int pwdHistory;
   private int maxLoginAttempts;

   private boolean pwdChangeEnabled;
   
   private int pwdChangeFrequency;
   private boolean userExpiryEnabled;
   
   private int userExpiryDays;
   private boolean userUnLockingEnabled;
   
   /**
    * The userOld* values have their own setters. This class never fills them from the current
    * values, unlike the GUI session fields further down.
    */
   private boolean userOldUnLockingEnabled; 
   private int userUnlockingTime; 
   private boolean pwdChangeAtFirstLoginEnabled;
   
   private int userOldUnlockingTime;
   /**
    * Held by reference and null until setForbiddenlist is called. Ordering and duplicate handling
    * come from the set that was passed in.
    */
   private TreeSet<String> forbiddenlist;
   private boolean userOldExpiryEnabled;
   
   private int userOldExpiryDays;
   private boolean myGuiSessionTimeoutEnabled;
   
   private int myGuiSessionTimeoutInMinutes;
   /**
    * The WasEnabled and myOld* GUI fields are written only as a side effect of their matching
    * setters, which copy the current value before replacing it.
    */
   private boolean myGuiSessionTimeoutWasEnabled;
   private SessionLockMode myGuiSessionLockMode;
   private int myOldGuiSessionTimeout;
   private SessionLockMode myOldGuiSessionLockMode;
   private boolean myShowLastLoginEnabled;

   /**
    * @return the minLength
    */
   public int getMinLength() {
      return minLength;
   }

   /**
    * @param minLength
    *            the minLength to set
    */
   public void setMinLength(final int minLength) {
      this.minLength = minLength;
   }

   /**
    * @return the maxLength
    */
   public int getMaxLength() {
      return maxLength;
   }

   /**
    * @param maxLength
    *            the maxLength to set
    */
   public void setMaxLength(final int maxLength) {
      this.maxLength = maxLength;
   }

   /**
    * @return the isUpperCaseReqd
    */
   public boolean isUpperCaseReqd() {
      return isUpperCaseReqd;
   }

   /**
    * @param isUpperCaseReqd
    *            the isUpperCaseReqd to set
    */
   public void setUpperCaseReqd(final boolean isUpperCaseReqd) {
      this.isUpperCaseReqd = isUpperCaseReqd;
   }

   /**
    * @return the isLowerCaseReqd
    */
   public boolean isLowerCaseReqd() {
      return isLowerCaseReqd;
   }

   /**
    * @param isLowerCaseReqd
    *            the isLowerCaseReqd to set
    */
   public void setLowerCaseReqd(final boolean isLowerCaseReqd) {
      this.isLowerCaseReqd = isLowerCaseReqd;
   }

   /**
    * @return the isNumbersReqd
    */
   public boolean isNumbersReqd() {
      return isNumbersReqd;
   }

   /**
    * @param isNumbersReqd
    *            the isNumbersReqd to set
    */
   public void setNumbersReqd(final boolean isNumbersReqd) {
      this.isNumbersReqd = isNumbersReqd;
   }

   /**
    * @return the isNonAlphanumericReqd
    */
   public boolean isNonAlphanumericReqd() {
      return isNonAlphanumericReqd;
   }

   /**
    * @param isNonAlphanumericReqd
    *            the isNonAlphanumericReqd to set
    */
   public void setNonAlphanumericReqd(final boolean isNonAlphanumericReqd) {
      this.isNonAlphanumericReqd = isNonAlphanumericReqd;
   }

   /**
    * @return the diffUserNameChars
    */
   public int getDiffUserNameChars() {
      return diffUserNameChars;
   }

   /**
    * @param diffUserNameChars
    *            the diffUserNameChars to set
    */
   public void setDiffUserNameChars(final int diffUserNameChars) {
      this.diffUserNameChars = diffUserNameChars;
   }

   /**
    * @return the isMirrorReqd
    */
   public boolean isMirrorReqd() {
      return isMirrorReqd;
   }

   /**
    * @param isMirrorReqd
    *            the isMirrorReqd to set
    */
   public void setMirrorReqd(final boolean isMirrorReqd) {
      this.isMirrorReqd = isMirrorReqd;
   }

   /**
    * @return the repeatingChars
    */
   public int getRepeatingChars() {
      return repeatingChars;
   }

   /**
    * @param repeatingChars
    *            the repeatingChars to set
    */
   public void setRepeatingChars(final int repeatingChars) {
      this.repeatingChars = repeatingChars;
   }

   /**
    * @return the ascendDescend
    */
   public int getAscendDescend() {
      return ascendDescend;
   }

   /**
    * @param ascendDescend
    *            the ascendDescend to set
    */
   public void setAscendDescend(final int ascendDescend) {
      this.ascendDescend = ascendDescend;
   }

   /**
    * @return the pwdHistory
    */
   public int getPwdHistory() {
      return pwdHistory;
   }

   /**
    * @param pwdHistory
    *            the pwdHistory to set
    */
   public void setPwdHistory(final int pwdHistory) {
      this.pwdHistory = pwdHistory;
   }

   /**
    * @return the maxLoginAttempts
    */
   public int getMaxLoginAttempts() {
      return maxLoginAttempts;
   }

   /**
    * @param maxLoginAttempts
    *            the maxLoginAttempts to set
    */
   public void setMaxLoginAttempts(final int maxLoginAttempts) {
      this.maxLoginAttempts = maxLoginAttempts;
   }

   /**
    * @return the pwdChangeReqd
    */
   public boolean isPwdChangeReqd() {
      // Backed by pwdChangeEnabled. The bean property name pwdChangeReqd differs from the field
      // name, as with isUserExpiry and isPwdChangeAtFirstLogin.
      return this.pwdChangeEnabled;
   }

   /**
    * @param pwdChangeReqd
    *            the pwdChangeReqd to set
    */
   public void setPwdChangeReqd(final boolean pwdChangeReqd) {
      this.pwdChangeEnabled = pwdChangeReqd;
   }

   /**
    * @return the pwdChangeFrequency
    */
   public int getPwdChangeFrequency() {
      return pwdChangeFrequency;
   }

   /**
    * @param pwdChangeFrequency
    *            the pwdChangeFrequency to set
    */
   public void setPwdChangeFrequency(final int pwdChangeFrequency) {
      this.pwdChangeFrequency = pwdChangeFrequency;
   }

   /**
    * @return the userExpiry
    */
   public boolean isUserExpiry() {
      return this.userExpiryEnabled;
   }

   /**
    * @param userExpiry
    *            the userExpiry to set
    */
   public void setUserExpiry(final boolean userExpiry) {
      this.userExpiryEnabled = userExpiry;
   }

   /**
    * @return the userExpiryDays
    */
   public int getUserExpiryDays() {
      return userExpiryDays;
   }

   /**
    * @param userExpiryDays
    *            the userExpiryDays to set
    */
   public void setUserExpiryDays(final int userExpiryDays) {
      this.userExpiryDays = userExpiryDays;
   }

   /**
    * @return the pwdChangeAtFirstLogin
    */
   public boolean isPwdChangeAtFirstLogin() {
      return this.pwdChangeAtFirstLoginEnabled;
   }

   /**
    * @param pwdChangeAtFirstLogin
    *            the pwdChangeAtFirstLogin to set
    */
   public void setPwdChangeAtFirstLogin(final boolean pwdChangeAtFirstLogin) {
      this.pwdChangeAtFirstLoginEnabled = pwdChangeAtFirstLogin;
   }

   /**
    * @return the forbiddenlist
    */
   public TreeSet<String> getForbiddenlist() {
      // Returns the same set that is stored, so changes made through it change these settings.
      return forbiddenlist;
   }

   /**
    * @param forbiddenlist
    *            the forbiddenlist to set
    */
   public void setForbiddenlist(final TreeSet<String> forbiddenlist) {
      // Stores the caller's set itself, so later changes by the caller show up here.
      this.forbiddenlist = forbiddenlist;
   }

   /**
    * @return the userUnLockingEnabled
    */
   public boolean isUserUnLockingEnabled() {
      return userUnLockingEnabled;
   }

   /**
    * @param userUnLockingEnabled
    *            the userUnLockingEnabled to set
    */
   public void setUserUnLockingEnabled(final boolean userUnLockingEnabled) {
      this.userUnLockingEnabled = userUnLockingEnabled;
   }

   /**
    * @return the userUnlockingTime
    */
   public int getUserUnlockingTime() {
      return userUnlockingTime;
   }

   /**
    * @param userUnlockingTime
    *            the userUnlockingTime to set
    */
   public void setUserUnlockingTime(final int userUnlockingTime) {
      this.userUnlockingTime = userUnlockingTime;
   }



   /**
    * @return the userOldUnlockingTime
    */
   public int getUserOldUnlockingTime() {
      return userOldUnlockingTime;
   }

   /**
    * @param userOldUnlockingTime
    *            the userOldUnlockingTime to set
    */
   public void setUserOldUnlockingTime(final int userOldUnlockingTime) {
      this.userOldUnlockingTime = userOldUnlockingTime;
   }

   /**
    * @return the userOldUnLockingEnabled
    */
   public boolean isUserOldUnLockingEnabled() {
      return userOldUnLockingEnabled;
   }

   /**
    * @param userOldUnLockingEnabled
    *            the userOldUnLockingEnabled to set
    */
   public void setUserOldUnLockingEnabled(final boolean userOldUnLockingEnabled) {
      this.userOldUnLockingEnabled = userOldUnLockingEnabled;
   }

   /**
    * @return the userOldExpiryEnabled
    */
   public boolean isUserOldExpiryEnabled() {
      return userOldExpiryEnabled;
   }

   /**
    * @param userOldExpiryEnabled
    *            the userOldExpiryEnabled to set
    */
   public void setUserOldExpiryEnabled(final boolean userOldExpiryEnabled) {
      this.userOldExpiryEnabled = userOldExpiryEnabled;
   }

   /**
    * @return the userOldExpiryDays
    */
   public int getUserOldExpiryDays() {
      return userOldExpiryDays;
   }

   /**
    * @param userOldExpiryDays
    *            the userOldExpiryDays to set
    */
   public void setUserOldExpiryDays(final int userOldExpiryDays) {
      this.userOldExpiryDays = userOldExpiryDays;
   }

   /**
    * Sets whether the GUI session should time out after x minutes of idle time on the GUI
    * @param selected should the GUI session timeout be enabled or not
    */
   public void setGuiSessionTimeoutEnabled(final boolean selected) {
      // The previous state is recorded on every call, even when selected equals the current state.
      // Example: starting from false, set(true) gives was=false, and a second set(true) gives
      // was=true.
      this.myGuiSessionTimeoutWasEnabled = this.myGuiSessionTimeoutEnabled;
      this.myGuiSessionTimeoutEnabled  = selected;
   }

   /**
    * Returns whether the GUI session should time out after x minutes of idle time on the GUI
    * @return whether the GUI session timeout is enabled or not
    */
   public boolean isGuiSessionTimeoutEnabled() {
      return this.myGuiSessionTimeoutEnabled;
   }

   /**
    * Returns whether the GUI session timeout was enabled previously
    * @return whether the GUI session timeout was enabled or not previously
    */
   public boolean wasGuiSessionTimeoutEnabled() {
      // Stays false from the field default until setGuiSessionTimeoutEnabled has been called
      // twice.
      return this.myGuiSessionTimeoutWasEnabled;
   }

   /**
    * Sets the new amount of minutes for activating the lockMode of the GUI when no actions are taken in it
    * @param timeoutInMinutes the timeout time in minutes
    */
   public void setGuiSessionTimeout(final int timeoutInMinutes) {
      // Setting 10 and then 15 gives old 10, and setting 15 again makes old 15. On a fresh
      // instance the first call records 0 as the old value.
      this.myOldGuiSessionTimeout = this.myGuiSessionTimeoutInMinutes;
      this.myGuiSessionTimeoutInMinutes = timeoutInMinutes;
   }

   /**
    * Returns the amount of minutes for activating the lockMode of the GUI when no actions are taken in it
    * @return timeoutInMinutes the timeout time in minutes
    */
   public int getGuiSessionTimeout() {
      return this.myGuiSessionTimeoutInMinutes;
   }

   /**
    * Returns the amount of minutes previously set for activating the lockMode of the GUI when no actions are taken in it
    * @return timeoutInMinutes the previously set timeout time in minutes
    */
   public int getOldGuiSessionTimeout() {
      return this.myOldGuiSessionTimeout;
   }

   /**
    * Sets the lock mode (lock / logout) of the GUI when the timer runs out because of no activity
    * @param mode the mode to use when the time runs out for the GUI
    */
   @SuppressWarnings("hiding")
   public void setGuiSessionTimeoutLockMode(final SessionLockMode mode) {
      // Same copy-then-replace order as the timeout. On a fresh instance the first call records
      // null as the old mode.
      this.myOldGuiSessionLockMode = this.myGuiSessionLockMode;
      this.myGuiSessionLockMode = mode;
   }

   /**
    * Gets the lock mode (lock / logout) of the GUI when the timer runs out because of no activity
    * @return mode the mode to use when the time runs out for the GUI
    */
   @SuppressWarnings("hiding")
   public SessionLockMode getGuiSessionTimeoutLockMode() {
      return this.myGuiSessionLockMode;
   }

   /**
    * Gets the lock mode (lock / logout) of the GUI previously set when the timer runs out because of no activity
    * @return mode the mode previously set used when the time runs out for the GUI
    */
   @SuppressWarnings("hiding")
   public SessionLockMode getOldGuiSessionTimeoutLockMode() {
      return this.myOldGuiSessionLockMode;
   }

   /**
    * Returns whether the last login should be shown when showing the details of a user or not
    * @return true if the last login should be shown, false otherwise
    */
   public boolean isShowLastLoginEnabled() {
      return this.myShowLastLoginEnabled;
   }

   /**
    * Sets whether the last login should be shown when showing the details of a user or not
    * @param  enabled true if the last login should be shown, false otherwise
    */
   public void setShowLastLoginEnabled(final boolean enabled) {
      this.myShowLastLoginEnabled = enabled;
   }
}
