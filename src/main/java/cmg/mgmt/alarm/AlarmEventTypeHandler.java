package cmg.mgmt.alarm;

import cmg.mgmt.alarm.alarmconfigproperties.AlarmConfigurationPropertiesType;
import cmg.mgmt.alarm.alarmconfigproperties.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Combines the online event types with the custom event types, which are only
 * included while the enhanced alarm utility license is available.
 */

public class AlarmEventTypeHandler implements Serializable
{
	private static final long serialVersionUID = -2199648795396258330L;
	public static final String Name = "EventType";

	private List<EventType> onlineEventTypesList;
	private List<EventType> availableEventTypesList;
	private int UnknownMappedValue = -1;

	private AlarmConfigurationPropertiesType onlineAlarmUtilitiesObj;
	private AlarmConfigurationPropertiesType customAlarmUtilitiesObj = null;

	private final String Unknown = "Unknown";

	public AlarmEventTypeHandler(AlarmConfigurationPropertiesType aOnlineObj,
			AlarmConfigurationPropertiesType aCustomObj) {

		onlineAlarmUtilitiesObj = aOnlineObj;
		customAlarmUtilitiesObj = aCustomObj;

		// Online EventType List
		onlineEventTypesList = onlineAlarmUtilitiesObj.getEventTypeList()
				.getEventType();

		// Init the Available EventType List
		availableEventTypesList = new ArrayList<EventType>();
		// Online types are added first, so a lookup by id or by value finds the online entry
		// before any custom entry that repeats it.
		availableEventTypesList.addAll(onlineEventTypesList);

		// Custom EventType List
		if (customAlarmUtilitiesObj != null) {
			// The license is checked only once here. If it is missing now, custom types are left
			// out and nothing later in this class adds them back, except
			// refreshEventTypeListWithCustomEventType.
			if (AlarmUtilities.checkEnhancedAlarmUtilityLicense()) {
				List<EventType> tempList = customAlarmUtilitiesObj
						.getEventTypeList().getEventType();
				if (!tempList.isEmpty()) {
					availableEventTypesList.addAll(tempList);
				}

			}
		}
	}

	/**
	 * 
	 * @return - Available event types.
	 */
	public String[] getAvailableTypes() {

		// This must run before the list is read, so that custom types are not returned after the
		// license has gone.
		checkIfEnhancementLicenseIsRemovedAtRuntime();
		EventType[] eventType = availableEventTypesList
				.toArray(new EventType[0]);
		List<String> tempList = new ArrayList<String>();
		for (int i = 0; i < eventType.length; i++) {
			tempList.add(eventType[i].getValue());
		}
		return tempList.toArray(new String[0]);
	}

	public String getText(long aEventType) {

		checkIfEnhancementLicenseIsRemovedAtRuntime();
		for (Iterator iterator = availableEventTypesList.listIterator(); iterator
				.hasNext();) {
			EventType type = (EventType) iterator.next();
			if (type.getId() == aEventType) {
				return type.getValue();
			}
		}
		// Returned when no type has the given id.
		return Unknown;

	}

	public int getMappedITUValue(long aEventType) {

		checkIfEnhancementLicenseIsRemovedAtRuntime();
		for (Iterator iterator = availableEventTypesList.listIterator(); iterator
				.hasNext();) {
			EventType type = (EventType) iterator.next();
			if (type.getId() == aEventType) {
				return type.getMappedITUCode();
			}
		}
		// -1 is returned when no type has the given id.
		return UnknownMappedValue;

	}

	public String getAlarmIRPValue(long aEventType) {

		checkIfEnhancementLicenseIsRemovedAtRuntime();
		for (Iterator iterator = availableEventTypesList.listIterator(); iterator
				.hasNext();) {
			EventType type = (EventType) iterator.next();
			if (type.getId() == aEventType) {
				return type.getMappedIRPCode();
			}
		}
		return Unknown;
	}

	public long getValue(Object aValue) {

		checkIfEnhancementLicenseIsRemovedAtRuntime();
		// A non-String argument throws ClassCastException.
		final String typeValue = (String) aValue;
		for (Iterator iterator = availableEventTypesList.listIterator(); iterator
				.hasNext();) {
			EventType type = (EventType) iterator.next();
			if (type.getValue().equals(typeValue)) {
				return type.getId();
			}
		}
		// Returned if the type does not exist
		return -1;

	}

	/**
	 * 
	 * Rebuilds the available event types from the online list and the given
	 * custom configuration, so that a new custom configuration can be loaded
	 * at runtime.
	 */
	public void refreshEventTypeListWithCustomEventType(
			AlarmConfigurationPropertiesType aLatestCustomAlarmUtilitiesObj) {
		// Custom EventType List
		if (aLatestCustomAlarmUtilitiesObj != null) {
			// Copy new list for updation
			availableEventTypesList = new ArrayList<EventType>();
			// The list is rebuilt from the online types, so earlier custom entries are dropped.
			// Unlike the constructor, this step does not check the license. With a null argument
			// nothing runs and the current list stays as it was.
			availableEventTypesList.addAll(onlineEventTypesList);
			List<EventType> tempList = aLatestCustomAlarmUtilitiesObj
					.getEventTypeList().getEventType();
			if (!tempList.isEmpty()) {
				availableEventTypesList.addAll(tempList);
			}
		}
	}

	/**
	 * If license has been removed from a running system, this method makes
	 * sure that the enhance part of the event types is removed from the result.
	 */
	private void checkIfEnhancementLicenseIsRemovedAtRuntime() {
		// Removal uses the custom object given to the constructor. With no custom object, nothing
		// is ever removed.
		if (customAlarmUtilitiesObj != null) {
			if (!AlarmUtilities.checkEnhancedAlarmUtilityLicense())
				availableEventTypesList.removeAll(customAlarmUtilitiesObj.getEventTypeList().getEventType());
		}
	}
}
