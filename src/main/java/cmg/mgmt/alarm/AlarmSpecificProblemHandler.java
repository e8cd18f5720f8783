package cmg.mgmt.alarm;

import cmg.mgmt.alarm.alarmconfigproperties.AlarmConfigurationPropertiesType;
import cmg.mgmt.alarm.alarmconfigproperties.SpecificProblem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AlarmSpecificProblemHandler defines the utility functuions of Specific
 * problem handler. This is useful to get the Specific problem of both online
 * and custom Specific problem. On update the custom Specific problem it will
 * update this lists.
 */
public class AlarmSpecificProblemHandler implements Serializable {
	/**
	 * Kept fixed so handlers serialized earlier can still be read back after this class changes.
	 */
	private static final long serialVersionUID = -8839615480348784864L;

	/**
	 * Specific problem constant name
	 */
	public static final String Name = "SpecificProblem";

	/**
	 * List of online Specific problem
	 */
	private List<SpecificProblem> onlineSpecProbList;

	/**
	 * List of custom and online Specific problem
	 */
	private List<SpecificProblem> availableSpecProbList;

	/**
	 * Unknow code value.
	 */
	private int UnknownMappedValue = -1;

	/**
	 * AlarmConfigurationPropertiesType class object which contains the online
	 * Specific problem.
	 */
	private AlarmConfigurationPropertiesType onlineAlarmUtilitiesObj;

	/**
	 * AlarmConfigurationPropertiesType class object which contains the custom
	 * Specific problem added.
	 */
	private AlarmConfigurationPropertiesType customAlarmUtilitiesObj = null;

	/**
	 * Unknown text value.
	 */
	private final String Unknown = "Unknown";

	/**
	 * Constructor for Specific problem handler which takes an online Specific
	 * problem Obj and custom Specific problem obj and fill the available list
	 * with required values based on Specific problem availability.
	 * 
	 * @param onlineObj
	 *            points to AlarmConfigurationPropertiesType obj which contains
	 *            online problem.
	 * @param customObj
	 *            points to AlarmConfigurationPropertiesType obj which contains
	 *            custom problem added.
	 */
	public AlarmSpecificProblemHandler(
			AlarmConfigurationPropertiesType onlineObj,
			AlarmConfigurationPropertiesType customObj) {
		this.onlineAlarmUtilitiesObj = onlineObj;
		this.customAlarmUtilitiesObj = customObj;
		// onlineObj is dereferenced without a check, so a null online configuration fails here
		// with a NullPointerException. customObj may be null.
		this.onlineSpecProbList = onlineAlarmUtilitiesObj.getSpecificProblemList().getSpecificProblem();
		// A separate list keeps the online list untouched when custom problems are added. Online
		// entries stay first, so a lookup prefers an online problem over a custom one with the
		// same id or text.
		this.availableSpecProbList = new ArrayList<SpecificProblem>();
		this.availableSpecProbList.addAll(onlineSpecProbList);
		// The license is read once here. A license granted after construction has no effect until
		// refreshSpecProbWithCustomSpecProb is called.
		if (customAlarmUtilitiesObj != null && AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
			List<SpecificProblem> tempList = customAlarmUtilitiesObj.getSpecificProblemList().getSpecificProblem();
			if (!tempList.isEmpty()) {
				availableSpecProbList.addAll(tempList);
			}
		}

	}

	/**
	 * Returns array Specific problem based on Specific problem availability.
	 * 
	 * @return array of Specific problem available.
	 */
	public String[] getAvailableProblem() {
		// Each public lookup first drops custom problems if the license has been withdrawn since
		// construction.
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		SpecificProblem[] specificProblems = availableSpecProbList.toArray(new SpecificProblem[0]);
		List<String> tempList = new ArrayList<String>();
		for (int i = 0; i < specificProblems.length; i++) {
			tempList.add(specificProblems[i].getValue());
		}

		return tempList.toArray(new String[0]);
	}

	/**
	 * Returns the corresponding text value for a particular Specific problem
	 * 
	 * @param problem
	 *            Specific problem code id.
	 * @return corresponding text value for given Specific problem code. Returns
	 *         unknown, if given Specific problem code is not available.
	 */
	public String getText(long problem) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		Iterator<SpecificProblem> iterator = availableSpecProbList
				.listIterator();

		while (iterator.hasNext()) {
			SpecificProblem type = iterator.next();
			// Returns the first entry whose id matches. Duplicate ids later in the list are never
			// reached.
			if (type.getId() == problem) {
				return type.getValue();
			}
		}
		return Unknown;

	}

	/**
	 * Returns the ITU code mapped to a Specific problem code
	 * 
	 * @param problem
	 *            Specific problem code id
	 * @return ITU code mapped to the given Specific problem code. Returns -1,
	 *         if given Specific problem code is not available.
	 */
	public int getMappedITUValue(long problem) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		Iterator<SpecificProblem> iterator = availableSpecProbList
				.listIterator();

		while (iterator.hasNext()) {
			SpecificProblem type = iterator.next();
			if (type.getId() == problem) {
				return type.getMappedITUCode();
			}
		}
		return UnknownMappedValue;
	}

	/**
	 * Returns the mapped IRP code value for a Specific problem
	 * 
	 * @param problem
	 *            maped Specific problem code
	 * @return maped IRP code value for given Specific problem code. Returns -1,
	 *         if no mapping is available for the given Specific problem code.
	 */
	public String getAlarmIRPValue(long problem) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		Iterator<SpecificProblem> iterator = availableSpecProbList
				.listIterator();

		while (iterator.hasNext()) {
			SpecificProblem type = iterator.next();
			if (type.getId() == problem) {
				return type.getMappedIRPCode();
			}
		}
		// When no id matches, the result is the string "-1", mirroring the int returned by
		// getMappedITUValue.
		return String.valueOf(UnknownMappedValue);
	}

	/**
	 * return mapped value for a given Specific problem text object
	 * 
	 * @param value
	 *            object of Specific problem text value
	 * @return mapped value for given Specific problem text. If not available
	 *         then returns -1.
	 */
	public long getValue(Object value) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		// Callers must pass a String; any other type throws ClassCastException.
		String typeValue = (String) value;
		Iterator<SpecificProblem> iterator = availableSpecProbList
				.listIterator();
		while (iterator.hasNext()) {
			SpecificProblem type = iterator.next();
			if (type.getValue().equals(typeValue)) {
				return type.getId();
			}
		}
		return -1;

	}

	/**
	 * Refresh the available list with latest custom Specific problem after
	 * adding new Specific problem to custom Specific problem list.
	 * 
	 * @param latestCustomAlarmUtilitiesObj
	 *            new custom Specific problem list.
	 */
	public void refreshSpecProbWithCustomSpecProb(
			AlarmConfigurationPropertiesType latestCustomAlarmUtilitiesObj) {
		if (latestCustomAlarmUtilitiesObj != null) {
			// A null argument leaves the list as it is. Otherwise the list is rebuilt from the
			// online problems plus the new custom set, without a license check.
			availableSpecProbList = new ArrayList<SpecificProblem>();
			availableSpecProbList.addAll(onlineSpecProbList);
			List<SpecificProblem> tempList = latestCustomAlarmUtilitiesObj
					.getSpecificProblemList().getSpecificProblem();
			if (!tempList.isEmpty()) {
				availableSpecProbList.addAll(tempList);
			}
		}
	}

	/**
	 * Removes the custom Specific problems if the enhancement License is no
	 * longer available at runtime
	 */
	private void checkIfEnhancementLicenseIsRemovedAtRuntime() {

		if (customAlarmUtilitiesObj != null
				&& !AlarmUtilities
						.checkEnhancedAlarmUtilityLicense()) {
			// Removal is by equality against the custom list, so repeating it after the entries
			// are gone changes nothing.
			availableSpecProbList
					.removeAll(customAlarmUtilitiesObj
							.getSpecificProblemList().getSpecificProblem());
		}
	}
}
