package com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.MatrixUtil;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.IniFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A step of the configuration update: it brings an INI file written by a revision not newer
 * than its own up to the next form. Every step is listed in ConfigUpdater.getMigratorList(),
 * which sorts the steps by revision and runs those whose revision is not older than the file's,
 * on configurations and on the alarm settings alike; a step finds nothing to change in a file
 * that does not hold what it migrates.
 * <p>
 * The revision is the only identity of a step: compareTo, equals and hashCode all use it.
 */
public abstract class AbstractJobMigration implements Comparable<AbstractJobMigration> {

	/** The subject that holds the version, build number and revision of the file. */
	public static final String OVERALL_PROPERTIES = "OVERALL_PROPERTIES";

	/** Same namespace as ConfigUpdater, so the steps and the updater write to one logger. */
	protected static final Logger myLogger = LoggerFactory.createLogger("module.Online Module");

	/** The revision of the step. */
	protected final Revision myRevision;

	/**
	 * @param aProductRevision the revision of the product that the step brings files up to
	 * @param aBuildNumber the build number of that revision
	 */
	protected AbstractJobMigration(String aProductRevision, int aBuildNumber) {
		myRevision = new Revision(aProductRevision, aBuildNumber);
	}

	/**
	 * A revision given without a build number gets build 0.
	 */
	protected AbstractJobMigration(String aProductRevision) {
		this(aProductRevision, 0);
	}

	/**
	 * Updates the file in memory; the updater saves it.
	 *
	 * @param anIniFile the file to update
	 * @return true if anything was changed
	 */
	public abstract boolean migrateConfig(IniFile anIniFile);

	public Revision getRevision() {
		return myRevision;
	}

	public int compareTo(AbstractJobMigration anOther) {
		return myRevision.compareTo(anOther.getRevision());
	}

	@Override
	public boolean equals(Object anObject) {
		return anObject instanceof AbstractJobMigration && compareTo((AbstractJobMigration) anObject) == 0;
	}

	@Override
	public int hashCode() {
		return myRevision.hashCode();
	}

	/**
	 * @return the subjects that hold a profile of the given class short name, in the order of
	 *         the file
	 */
	public static List<String> getProfileSubjects(IniFile anIniFile, String aProfileName) {
		List<String> theSubjects = new ArrayList<String>();
		for (String theSubject : anIniFile.getSubjects()) {
			if (theSubject.equals(aProfileName) || theSubject.endsWith("." + aProfileName)) {
				theSubjects.add(theSubject);
			}
		}
		return theSubjects;
	}

	/**
	 * Gives a variable its value if the subject does not hold it yet, as a property added by a
	 * newer revision is given the value that keeps the old behaviour.
	 *
	 * @return true if the variable was added
	 */
	public static boolean addProperty(String aPropertyName, String aValue, IniFile anIniFile, String aSubject) {
		if (anIniFile.getValue(aSubject, aPropertyName) != null) {
			return false;
		}
		anIniFile.setValue(aSubject, aPropertyName, aValue);
		informChange(anIniFile.fileName, aSubject, "Adding property=" + aPropertyName + " with value=" + aValue);
		return true;
	}

	/**
	 * Removes a variable that a newer revision no longer has.
	 *
	 * @return true if the variable was there
	 */
	public static boolean deleteProperty(String aPropertyName, IniFile anIniFile, String aSubject) {
		if (anIniFile.getValue(aSubject, aPropertyName) == null) {
			return false;
		}
		anIniFile.deleteValue(aSubject, aPropertyName);
		informChange(anIniFile.fileName, aSubject, "Removing property=" + aPropertyName);
		return true;
	}

	/**
	 * Moves the value of a variable to its new name; a value already under the new name is
	 * replaced.
	 *
	 * @return true if the old variable was there
	 */
	public static boolean changePropertyName(String anOldName, String aNewName, IniFile anIniFile, String aSubject) {
		String theValue = anIniFile.getValue(aSubject, anOldName);
		if (theValue == null) {
			return false;
		}
		anIniFile.setValue(aSubject, aNewName, theValue);
		anIniFile.deleteValue(aSubject, anOldName);
		informChange(anIniFile.fileName, aSubject, "Renaming property=" + anOldName + " to " + aNewName);
		return true;
	}

	/**
	 * Sets a variable to a new value.
	 *
	 * @return true if the value differs from the one held
	 */
	public static boolean changeProperty(String aPropertyName, String aNewValue, IniFile anIniFile, String aSubject) {
		String theValue = anIniFile.getValue(aSubject, aPropertyName);
		if (aNewValue.equals(theValue)) {
			return false;
		}
		anIniFile.setValue(aSubject, aPropertyName, aNewValue);
		informChange(anIniFile.fileName, aSubject, "Changing property=" + aPropertyName + " from value=" + theValue
				+ " to new value=" + aNewValue);
		return true;
	}

	/**
	 * @return the rows of a table variable, none if it is missing
	 */
	public static Object[][] getMatrix(IniFile anIniFile, String aSubject, String aPropertyName) {
		return MatrixUtil.matrixDeserialize(anIniFile.getValue(aSubject, aPropertyName), -1);
	}

	/**
	 * Writes the rows of a table variable.
	 */
	public static void setMatrix(IniFile anIniFile, String aSubject, String aPropertyName, Object[][] aMatrix) {
		anIniFile.setValue(aSubject, aPropertyName, MatrixUtil.matrixSerialize(aMatrix));
		informChange(anIniFile.fileName, aSubject, "Rewriting table property=" + aPropertyName);
	}

	/** The subject of the alarm settings (alarm/AlarmConfig.ini) that holds the alarm records. */
	public static final String ALARM_SUBJECT = "AlarmConfiguration";

	/**
	 * Adds the raise and the cease record of an alarm to the alarm settings, if the file is the
	 * alarm settings and holds no record of the raise notification yet. A record reads
	 * "notificationId,alarmId,severity,raiseCeaseFlag,notificationType,probableCause,
	 * specificProblem,additionalText|proposedRepairAction", where the flag 1 raises and 2
	 * ceases; the records of one alarm stand under its alarm id, parted by '~'. The alarm id of an
	 * added alarm is the id of its raise notification, and it is raised as major (3).
	 *
	 * @return true if the records were added
	 */
	public static boolean addAlarm(IniFile anIniFile, int aRaiseId, int aCeaseId, String aText, String aRepairAction) {
		if (anIniFile.findSubjectLine(ALARM_SUBJECT) < 0) {
			return false;
		}
		for (String theAlarmId : anIniFile.getVariables(ALARM_SUBJECT)) {
			for (String theRecord : anIniFile.getValue(ALARM_SUBJECT, theAlarmId).split("~")) {
				if (theRecord.trim().startsWith(aRaiseId + ",")) {
					return false;
				}
			}
		}
		String theFields = "," + aRaiseId + ",3,";
		String theRest = ",2,1," + aRaiseId + ",";
		String theRecords = aRaiseId + theFields + 1 + theRest + aText + "|" + aRepairAction + "~" + aCeaseId + theFields
				+ 2 + theRest + aText + "|";
		String theOld = anIniFile.getValue(ALARM_SUBJECT, String.valueOf(aRaiseId));
		anIniFile.setValue(ALARM_SUBJECT, String.valueOf(aRaiseId), theOld == null || theOld.length() == 0 ? theRecords
				: theOld + "~" + theRecords);
		informChange(anIniFile.fileName, ALARM_SUBJECT, "Adding alarm=" + aRaiseId);
		return true;
	}

	/**
	 * Logs a change at FINER, naming the file and the subject.
	 */
	public static void informChange(String aFileName, String aSubject, String aMessage) {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("ConfigUpdater: " + aMessage + " in file=" + aFileName + " section=" + aSubject + '.');
		}
	}
}
