/*
 * Every field except serialVersionUID is mutable through a setter. parseLicenseInfo fills five
 * fields from a back-up line and leaves the others untouched. clone makes a shallow copy, so the
 * original and its copy share their Date objects.
 */
package com.ericsson.cm.common.authorisation.license;

import com.ericsson.cm.common.authorisation.LicenseException;

import java.io.Serializable;
import java.util.Date;

/**
 * One licence of a feature, as the licence server granted it or the back-up holds it: its
 * limit, dates and the state that the checks found (valid, or 102 for refused, with the reason and
 * the server's result code).
 */
public class LicenseKeyValue implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String myFeatureName;

	private String myCompleteServiceName;

	private String myVersion;

	private int myHardLimit;

	private Date myStartDate;

	private Date myExpiryDate;

	private Date myWarningDate;

	private Date myGraceDate;

	private int myResultCode;

	private int myValid;

	private String myReason;

	private boolean myAvailable;

	/**
	 * Reads a licence from a line of the back-up: featureName;version;hardLimit;startMillis;expiryMillis.
	 *
	 * @throws LicenseException if the line is not in that form
	 */
	public void parseLicenseInfo(String aLine) throws LicenseException {
		// A null line is treated as having no fields, so it fails the count check with "null" in
		// the message rather than throwing NullPointerException. "A;1;10;0;1000" gives five
		// fields. "A;1;10;0" gives four and throws. "A;1;10;0;" also gives four, because split
		// drops trailing empty strings.
		String[] theFields = aLine == null ? new String[0] : aLine.split(";");
		if (theFields.length != 5) {
			throw new LicenseException("Malformed license entry: " + aLine);
		}
		// Fields are assigned one at a time, so when a number fails to parse, the fields set
		// before it keep their new values. For example, a bad hard limit leaves the feature name
		// and version already replaced.
		try {
			myFeatureName = theFields[0].trim();
			myVersion = theFields[1].trim();
			// The text is trimmed first, so " 10 " gives 10. "ten" throws NumberFormatException,
			// which the catch below turns into LicenseException.
			myHardLimit = Integer.parseInt(theFields[2].trim());
			// Both dates are read as milliseconds since the epoch; "0" gives the epoch itself.
			myStartDate = new Date(Long.parseLong(theFields[3].trim()));
			myExpiryDate = new Date(Long.parseLong(theFields[4].trim()));
		} catch (NumberFormatException e) {
			throw new LicenseException("Malformed license entry: " + aLine);
		}
	}

	@Override
	public LicenseKeyValue clone() {
		try {
			// Object.clone copies field values, so Strings and Dates are shared, and changing a
			// Date on the copy changes the original.
			return (LicenseKeyValue) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this cannot be reached. It is wrapped unchecked
			// so that clone declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	public String getFeatureName() {
		return myFeatureName;
	}

	public void setFeatureName(String aFeatureName) {
		myFeatureName = aFeatureName;
	}

	public String getCompleteServiceName() {
		return myCompleteServiceName;
	}

	public void setCompleteServiceName(String aName) {
		myCompleteServiceName = aName;
	}

	public String getVersion() {
		return myVersion;
	}

	public void setVersion(String aVersion) {
		myVersion = aVersion;
	}

	public int getHardLimit() {
		return myHardLimit;
	}

	public void setHardLimit(int aHardLimit) {
		myHardLimit = aHardLimit;
	}

	public void setStartDate(Date aDate) {
		myStartDate = aDate;
	}

	public Date getExpiryDate() {
		return myExpiryDate;
	}

	public void setExpiryDate(Date aDate) {
		myExpiryDate = aDate;
	}

	public Date getWarningDate() {
		return myWarningDate;
	}

	public void setWarningDate(Date aDate) {
		myWarningDate = aDate;
	}

	public Date getGraceDate() {
		return myGraceDate;
	}

	public void setGraceDate(Date aDate) {
		myGraceDate = aDate;
	}

	public int getResultCode() {
		return myResultCode;
	}

	public void setResultCode(int aResultCode) {
		myResultCode = aResultCode;
	}

	public int getValid() {
		return myValid;
	}

	public void setValid(int aValid) {
		myValid = aValid;
	}

	public String getReason() {
		return myReason;
	}

	public void setReason(String aReason) {
		myReason = aReason;
	}

	public boolean isAvailable() {
		return myAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		myAvailable = isAvailable;
	}

	@Override
	public String toString() {
		// Dates are printed with Date.toString, and a null field prints as "null".
		return myFeatureName + " " + myVersion + " (limit " + myHardLimit + ", expires " + myExpiryDate + ")";
	}
}
