package cmg.runtime.congestion.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A congestion level: it is raised while any of its trigger levels is raised, and then blocks
 * the requests of its activities by their signatures' blocking rates.
 */
public class CongestionLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected List<TriggerLevel> triggerLevel;
	protected List<Activity> activity;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/**
	 * @return the live list of trigger levels
	 */
	public List<TriggerLevel> getTriggerLevel() {
		if (triggerLevel == null) {
			triggerLevel = new ArrayList<TriggerLevel>();
		}
		return triggerLevel;
	}

	/**
	 * @return the live list of controlled activities
	 */
	public List<Activity> getActivity() {
		if (activity == null) {
			activity = new ArrayList<Activity>();
		}
		return activity;
	}
}
