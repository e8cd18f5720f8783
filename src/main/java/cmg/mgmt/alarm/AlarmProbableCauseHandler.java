package cmg.mgmt.alarm;

import cmg.mgmt.alarm.alarmconfigproperties.AlarmConfigurationPropertiesType;
import cmg.mgmt.alarm.alarmconfigproperties.ProbableCause;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Combines the online probable causes with the custom probable causes, which
 * are only included while the enhanced alarm utility license is available.
 */
public class AlarmProbableCauseHandler implements Serializable
{
	private static final long serialVersionUID = -7875911136347254845L;
	public static final String Name = "ProbableCause";

	private List<ProbableCause> onlineProbCauseslist;
	private List<ProbableCause> availableProbCauseList;
	private int UnknownMappedValue = -1;

	private AlarmConfigurationPropertiesType onlineAlarmUtilitiesObj;
	private AlarmConfigurationPropertiesType customAlarmUtilitiesObj = null;

	private final String Unknown = "Unknown";

	public AlarmProbableCauseHandler(
			AlarmConfigurationPropertiesType aOnlineObj,
			AlarmConfigurationPropertiesType aCustomObj) {
		onlineAlarmUtilitiesObj = aOnlineObj;
		customAlarmUtilitiesObj = aCustomObj;

		// Online Probable Cause List
		onlineProbCauseslist = onlineAlarmUtilitiesObj
				.getProbableCauseList().getProbableCause();

		// Init the Available List
		availableProbCauseList = new ArrayList<ProbableCause>();
		// Online causes are added first, so a lookup by id or by value finds the online entry
		// before any custom entry that repeats it.
		availableProbCauseList.addAll(onlineProbCauseslist);

		// Custom Probable Cause List
		if (customAlarmUtilitiesObj != null) {
			// The license is checked only once here. If it is missing now, custom causes are left
			// out and nothing later in this class adds them back, except
			// refreshProbCauseListWithCustomProbCauses.
			if (AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
				List<ProbableCause> tempList = customAlarmUtilitiesObj
						.getProbableCauseList().getProbableCause();
				if (!tempList.isEmpty()) {
					availableProbCauseList.addAll(tempList);
				}
			}
		}
	}

	/**
	 * 
	 * @return - Available probable causes
	 */
	public String[] getAvailableCause() {
		// This must run before the list is read, so that custom causes are not returned after the
		// license has gone.
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		ProbableCause[] probableCauses = availableProbCauseList
				.toArray(new ProbableCause[0]);
		List<String> tempList = new ArrayList<String>();
		for (int i = 0; i < probableCauses.length; i++) {
			tempList.add(probableCauses[i].getValue());
		}
		return tempList.toArray(new String[0]);
	}

	public String getText(long aCause) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		for (Iterator iterator = availableProbCauseList.listIterator(); iterator
				.hasNext();) {
			ProbableCause type = (ProbableCause) iterator.next();
			if (type.getId() == aCause) {
				return type.getValue();
			}
		}
		return Unknown;
	}

	public int getMappedITUValue(long aCause) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		for (Iterator iterator = availableProbCauseList.listIterator(); iterator
				.hasNext();) {
			ProbableCause type = (ProbableCause) iterator.next();
			if (type.getId() == aCause) {
				return type.getMappedITUCode();
			}
		}
		// -1 is returned when no cause has the given id.
		return UnknownMappedValue;
	}

	public String getAlarmIRPValue(long aCause) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		for (Iterator iterator = availableProbCauseList.listIterator(); iterator
				.hasNext();) {
			ProbableCause type = (ProbableCause) iterator.next();
			if (type.getId() == aCause) {
				return type.getMappedIRPCode();
			}
		}
		// Unlike getText, no match here returns "-1", the text form of UnknownMappedValue, not
		// "Unknown".
		return String.valueOf(UnknownMappedValue);
	}

	public long getValue(Object aValue) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();

		// A non-String argument throws ClassCastException.
		final String typeValue = (String) aValue;
		for (Iterator iterator = availableProbCauseList.listIterator(); iterator
				.hasNext();) {
			ProbableCause type = (ProbableCause) iterator.next();
			if (type.getValue().equals(typeValue)) {
				return type.getId();
			}
		}
		// Returned if the cause does not exist
		return -1;
	}

	/**
	 * 
	 * Rebuilds the available probable causes from the online list and the
	 * given custom configuration, so that a new custom configuration can be
	 * loaded at runtime.
	 */
	public void refreshProbCauseListWithCustomProbCauses(
			AlarmConfigurationPropertiesType aLatestCustomAlarmUtilitiesObj) {
		// Custom Probable Cause List
		if (aLatestCustomAlarmUtilitiesObj != null) {
			// Copy new list for updation
			availableProbCauseList = new ArrayList<ProbableCause>();
			// The list is rebuilt from the online causes, so earlier custom entries are dropped.
			// The license is not checked here. With a null argument the current list stays as it
			// was.
			availableProbCauseList.addAll(onlineProbCauseslist);
			List<ProbableCause> tempList = aLatestCustomAlarmUtilitiesObj
					.getProbableCauseList().getProbableCause();
			if (!tempList.isEmpty()) {
				availableProbCauseList.addAll(tempList);
			}
		}
	}

	/**
	 * If license has been removed from a running system, this method makes
	 * sure that the enhance part of the probable causes is removed from the result.
	 */
	private void checkIfEnhancementLicenseIsRemovedAtRuntime() {
		// Removal uses the custom object given to the constructor. With no custom object, nothing
		// is ever removed.
		if (customAlarmUtilitiesObj != null) {
			if (!AlarmUtilities.checkEnhancedAlarmUtilityLicense())
				availableProbCauseList.removeAll(customAlarmUtilitiesObj.getProbableCauseList().getProbableCause());
		}
	}
}
