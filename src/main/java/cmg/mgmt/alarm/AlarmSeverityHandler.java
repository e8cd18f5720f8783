package cmg.mgmt.alarm;

import cmg.mgmt.alarm.alarmconfigproperties.AlarmConfigurationPropertiesType;
import cmg.mgmt.alarm.alarmconfigproperties.Severity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AlarmSeverityHandler defines the utility functuions of severity handler. This
 * is useful to get the severities of both online and custom severities. On
 * update the custom severities it will update this lists.
 */
public class AlarmSeverityHandler implements Serializable {
	/**
	 * Kept fixed so handlers serialized earlier can still be read back after this class changes.
	 */
	private static final long serialVersionUID = -2483446484178024532L;

	/**
	 * List of online severities
	 */
	private List<Severity> onlineSeveritieslist;

	/**
	 * List of custom and online severities
	 */
	private List<Severity> availableSeveritieslist;

	/**
	 * Unknow code value.
	 */
	private final int UnknownMappedValue = -1;

	/**
	 * AlarmConfigurationPropertiesType class object which contains the online
	 * severities.
	 */
	private AlarmConfigurationPropertiesType onlineAlarmUtilitiesObj;

	/**
	 * AlarmConfigurationPropertiesType class object which contains the custom
	 * severities added.
	 */
	private AlarmConfigurationPropertiesType customAlarmUtilitiesObj = null;

	/**
	 * Unknown text value.
	 */
	private final String Unknown = "Unknown";

	/**
	 * Constructor for alarm severities handler which takes an online severities
	 * Obj and custom severites obj and fill the available list with required
	 * values based on severities availability.
	 * 
	 * @param onlineObj
	 *            points to AlarmConfigurationPropertiesType obj which contains
	 *            online severities.
	 * @param customObj
	 *            points to AlarmConfigurationPropertiesType obj which contains
	 *            custom severities added.
	 */
	public AlarmSeverityHandler(
			AlarmConfigurationPropertiesType onlineObj,
			AlarmConfigurationPropertiesType customObj) {
		this.onlineAlarmUtilitiesObj = onlineObj;
		this.customAlarmUtilitiesObj = customObj;
		// onlineObj is dereferenced without a check, so a null online configuration fails here
		// with a NullPointerException. A null customObj is allowed and means online severities
		// only.
		this.onlineSeveritieslist = onlineAlarmUtilitiesObj
				.getSeverityTypeList().getSeverity();
		// A new list is built so that adding custom entries never alters the online list. Online
		// entries come first, so every lookup returns an online entry before a custom one with the
		// same id or text.
		this.availableSeveritieslist = new ArrayList<Severity>();
		this.availableSeveritieslist.addAll(onlineSeveritieslist);
		// Custom entries are added only if the license is present at construction. If it is
		// granted later, they appear only after a refresh.
		if (customAlarmUtilitiesObj != null
				&& AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
			List<Severity> tempList = customAlarmUtilitiesObj
					.getSeverityTypeList().getSeverity();
			if (!tempList.isEmpty()) {
				availableSeveritieslist.addAll(tempList);
			}
		}

	}

	/**
	 * Returns array of severities values based on severities availability.
	 * 
	 * @return array of severities available.
	 */
	public String[] getAvailableSeverities() {
		// Runs before every lookup, so custom entries drop out as soon as the license is lost,
		// even if it was present when the handler was built.
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		Severity[] severityObj = availableSeveritieslist
				.toArray(new Severity[0]);
		List<String> tempList = new ArrayList<String>();
		for (int i = 0; i < severityObj.length; i++) {
			tempList.add(severityObj[i].getValue());
		}

		return tempList.toArray(new String[0]);
	}

	/**
	 * Returns the corresponding text value for a particular severity code
	 * 
	 * @param severity
	 *            severity code id.
	 * @return corresponding text value for given severity code. Returns
	 *         unknown, if given severity code is not available.
	 */
	public String getText(long severity) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		Iterator<Severity> iterator = availableSeveritieslist.listIterator();

		while (iterator.hasNext()) {
			Severity type = iterator.next();
			// The first match wins, and ids are compared as long values.
			if (type.getId() == severity) {
				return type.getValue();
			}
		}
		return Unknown;

	}

	/**
	 * Returns the ITU code mapped to a severity code
	 * 
	 * @param severity
	 *            severity code id
	 * @return ITU code mapped to the given severity code. Returns -1, if given
	 *         severity code is not available.
	 */
	public int getMappedITUValue(long severity) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		Iterator<Severity> iterator = availableSeveritieslist.listIterator();

		while (iterator.hasNext()) {
			Severity type = iterator.next();
			if (type.getId() == severity) {
				return type.getMappedITUCode();
			}
		}
		return UnknownMappedValue;
	}

	/**
	 * Returns the mapped IRP code value for a Severity
	 * 
	 * @param severity
	 *            maped severity code
	 * @return maped IRP code value for given severityCode. Returns -1, if no
	 *         mapping is available for the given severity code.
	 */
	public String getAlarmIRPValue(long severity) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		Iterator<Severity> iterator = availableSeveritieslist.listIterator();

		while (iterator.hasNext()) {
			Severity type = iterator.next();
			if (type.getId() == severity) {
				return type.getMappedIRPCode();
			}
		}
		// An unknown id gives the text "-1", the same sentinel that getMappedITUValue returns as
		// an int.
		return String.valueOf(UnknownMappedValue);
	}

	/**
	 * return mapped value for a given severity text object
	 * 
	 * @param value
	 *            object of severity text value
	 * @return mapped value for given severity text. If not available then
	 *         returns -1.
	 */
	public long getValue(Object value) {
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		// A value that is not a String throws ClassCastException.
		String typeValue = (String) value;
		Iterator<Severity> iterator = availableSeveritieslist.listIterator();

		while (iterator.hasNext()) {
			Severity type = iterator.next();
			if (type.getValue().equals(typeValue)) {
				return type.getId();
			}
		}
		return -1;

	}

	/**
	 * Refresh the available list with latest custom severities after adding new
	 * severities to custom severites list.
	 * 
	 * @param latestCustomAlarmUtilitiesObj
	 *            new custom severities list.
	 */
	public void refreshSeverityListWithCustomSeverities(
			AlarmConfigurationPropertiesType latestCustomAlarmUtilitiesObj) {
		if (latestCustomAlarmUtilitiesObj != null) {
			// A null argument keeps the current list. Otherwise the list is rebuilt from scratch,
			// so custom entries from the previous set do not linger, and online entries again come
			// first. The license is not checked on this path.
			availableSeveritieslist = new ArrayList<Severity>();
			availableSeveritieslist.addAll(onlineSeveritieslist);
			List<Severity> tempList = latestCustomAlarmUtilitiesObj
					.getSeverityTypeList().getSeverity();
			if (!tempList.isEmpty()) {
				availableSeveritieslist.addAll(tempList);
			}
		}
	}

	/**
	 * Removes the custom severities if the enhancement License is no longer
	 * available at runtime
	 */
	private void checkIfEnhancementLicenseIsRemovedAtRuntime() {

		if (customAlarmUtilitiesObj != null
				&& !AlarmUtilities
						.checkEnhancedAlarmUtilityLicense()) {
			// Removes every element equal to one in the custom list. Once they are gone, later
			// calls find nothing to remove and leave the list unchanged.
			availableSeveritieslist.removeAll(customAlarmUtilitiesObj
					.getSeverityTypeList().getSeverity());
		}

	}

}
