package cmg.runtime.congestion.trigger.communicationBased;

/**
 * Tells which activities the communication trigger can watch. Every activity raises its
 * notifications through the services with its trigger identifier, so every activity can be
 * watched.
 */
public final class ComTriggerMonitoredActivities {

	private ComTriggerMonitoredActivities() {
	}

	/**
	 * @return a new information for a system of the activity class, null without a class
	 */
	public static ComTriggerMonitorInformation getTriggerInfo(String activityClass) {
		return activityClass == null ? null : new ComTriggerMonitorInformation(activityClass);
	}
}
