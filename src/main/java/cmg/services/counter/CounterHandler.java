package cmg.services.counter;

import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.util.MapWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the counters and meters of this process, by owner (a configuration's identification
 * name, or a node or activity name) and counter name. Creating a counter that exists returns
 * the existing one.
 */
public class CounterHandler {

	private static final CounterHandler INSTANCE = new CounterHandler();

	/** Type of the counters that are created for a configuration */
	private static final int CONFIG_COUNTER_TYPE = 2;

	private final ConcurrentMap<String, ConcurrentMap<String, Counter>> counters =
			new ConcurrentHashMap<String, ConcurrentMap<String, Counter>>();

	private final ConcurrentMap<ConfigId, Map<String, Map<String, MeterStatisticsHolder>>> meters =
			new ConcurrentHashMap<ConfigId, Map<String, Map<String, MeterStatisticsHolder>>>();

	private final MapWrap<ConfigId, ConcurrentHashMap<String, Counter>> configThroughPutCounters =
			new MapWrap<ConfigId, ConcurrentHashMap<String, Counter>>(
					new ConcurrentHashMap<ConfigId, ConcurrentHashMap<String, Counter>>());

	private final List<CounterUpdaterTask> monitored = new CopyOnWriteArrayList<CounterUpdaterTask>();

	protected CounterHandler() {
	}

	public static CounterHandler getInstance() {
		return INSTANCE;
	}

	public Counter createCounter(ConfigId id, String name, ValueType valueType, String definition) {
		return putIfAbsent(id.getConfigurationIdentificationName(),
				new CounterImpl(new ConfigCounterId(id, name), CONFIG_COUNTER_TYPE, valueType, definition));
	}

	public Counter createCounter(String owner, String name, int type, ValueType valueType, String definition) {
		return putIfAbsent(owner, new CounterImpl(new CounterId(owner, name), type, valueType, definition));
	}

	/**
	 * A relay counter is created like a configuration counter.
	 */
	public Counter createCounterForRelay(ConfigId id, String name, ValueType valueType, String definition) {
		return createCounter(id, name, valueType, definition);
	}

	protected Counter putIfAbsent(String owner, Counter counter) {
		ConcurrentMap<String, Counter> owned = counters.get(owner);
		if (owned == null) {
			counters.putIfAbsent(owner, new ConcurrentHashMap<String, Counter>());
			owned = counters.get(owner);
		}
		final Counter old = owned.putIfAbsent(counter.getCounterId().getCounterName(), counter);
		return old != null ? old : counter;
	}

	/**
	 * @return the counter, null if none is created under that owner and name
	 */
	public Counter getCounter(String owner, String name) {
		final Map<String, Counter> owned = counters.get(owner);
		return owned == null ? null : owned.get(name);
	}

	public Counter getCounter(ConfigId id, String name) {
		return getCounter(id.getConfigurationIdentificationName(), name);
	}

	/**
	 * Removes one counter.
	 */
	public void deleteCounter(CounterId id) {
		final Map<String, Counter> owned = counters.get(id.getOwner());
		if (owned != null) {
			owned.remove(id.getCounterName());
		}
	}

	/**
	 * @return all counters, after the monitored parts have updated their level counters
	 */
	public List<Counter> getCounters() {
		for (CounterUpdaterTask task : monitored) {
			task.updateCounters();
		}
		final List<Counter> all = new ArrayList<Counter>();
		for (Map<String, Counter> owned : counters.values()) {
			all.addAll(owned.values());
		}
		return all;
	}

	/**
	 * Removes all counters and meters of a configuration.
	 */
	public void deleteConfigCounters(ConfigId id) {
		counters.remove(id.getConfigurationIdentificationName());
		meters.remove(id);
		configThroughPutCounters.remove(id);
	}

	/**
	 * @return the meter of an activity (owner), created on first use
	 */
	public MeterStatisticsHolder getMeter(ConfigId id, String owner, String name) {
		Map<String, Map<String, MeterStatisticsHolder>> byOwner = meters.get(id);
		if (byOwner == null) {
			meters.putIfAbsent(id, new ConcurrentHashMap<String, Map<String, MeterStatisticsHolder>>());
			byOwner = meters.get(id);
		}
		synchronized (byOwner) {
			Map<String, MeterStatisticsHolder> named = byOwner.get(owner);
			if (named == null) {
				named = new ConcurrentHashMap<String, MeterStatisticsHolder>();
				byOwner.put(owner, named);
			}
			MeterStatisticsHolder meter = named.get(name);
			if (meter == null) {
				meter = new MeterStatisticsHolder(id, owner, name);
				named.put(name, meter);
			}
			return meter;
		}
	}

	/**
	 * @return the meters of a configuration by activity and meter name, null if it has none
	 */
	public Map<String, Map<String, MeterStatisticsHolder>> getMetersByOwner(ConfigId id) {
		final Map<String, Map<String, MeterStatisticsHolder>> byOwner = meters.get(id);
		return byOwner == null ? null : new HashMap<String, Map<String, MeterStatisticsHolder>>(byOwner);
	}

	public void addConfigThroughPutCounters(ConfigId id, Map<String, Counter> throughPutCounters) {
		configThroughPutCounters.put(id, new ConcurrentHashMap<String, Counter>(throughPutCounters));
	}

	public MapWrap<ConfigId, ConcurrentHashMap<String, Counter>> getConfigThroughPutCounterMap() {
		return configThroughPutCounters;
	}

	/**
	 * The task's level counters are updated each time the counters are read.
	 */
	public void monitorMe(CounterUpdaterTask task) {
		monitored.add(task);
	}

	public void stopMonitorMe(CounterUpdaterTask task) {
		monitored.remove(task);
	}
}
