package cmg.services.tracer;

import cmg.runtime.engine.activity.AbstractCountingActivity;
import cmg.runtime.engine.activity.AbstractSynchronousProcessingActivity;
import cmg.services.Services;

/**
 * Tells which system types of the model are interfaces, traced at the "Interfaces" trace level:
 * those whose activity exchanges requests with a network peer (front ends, back ends, lookups and
 * distributors), as opposed to the processing, routing and formatting ones inside a configuration.
 */
public final class TraceableActivities {

	private TraceableActivities() {
	}

	/**
	 * @param activityType the name of a system type of the model
	 * @return false also for a type that the model does not hold or whose activity is not found
	 */
	public static boolean isTraceable(String activityType) {
		try {
			Class<?> activity = Class.forName(Services.getModel().getSysType(activityType, "").getActivity());
			return AbstractCountingActivity.class.isAssignableFrom(activity)
					&& !AbstractSynchronousProcessingActivity.class.isAssignableFrom(activity);
		} catch (Exception e) {
			return false;
		}
	}
}
