package cmg.services.performance;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

import java.io.Serializable;

/**
 * A meter of a configuration's activity: it sums the times (or other values, in its unit) that it
 * is given and counts them. The snapshot is their mean; the total runs until it is reset.
 */
public class MeterStatisticsHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ConfigId myOwner;
	private final String myActivity;
	private final String myName;
	private final String myUnit;

	private long myCount;
	private long myTotal;

	public MeterStatisticsHolder(ConfigId owner, String activity, String name, String unit) {
		myOwner = owner;
		myActivity = activity;
		myName = name;
		myUnit = unit;
	}

	public synchronized void addTime(long time) {
		myCount++;
		myTotal += time;
	}

	/**
	 * @return the mean of the values given since the last reset, 0 when none was given
	 */
	public synchronized long getSnapshot() {
		return myCount == 0 ? 0 : myTotal / myCount;
	}

	public synchronized long getTotalMeter() {
		return myTotal;
	}

	public synchronized long getCount() {
		return myCount;
	}

	public synchronized void resetTotal() {
		myCount = 0;
		myTotal = 0;
	}

	public ConfigId getOwner() {
		return myOwner;
	}

	public String getActivity() {
		return myActivity;
	}

	public String getName() {
		return myName;
	}

	public String getUnit() {
		return myUnit;
	}

	@Override
	public String toString() {
		return myActivity + "." + myName + "=" + getSnapshot() + myUnit;
	}
}
