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

	/** The unit of the time meters */
	private static final String TIME_UNIT = "ms";

	/** Type of the throughput counters of a server */
	private static final int THROUGHPUT_COUNTER_TYPE = 1;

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

	public Counter createCounter(ConfigId id, String name, int type, ValueType valueType, String definition) {
		return putIfAbsent(id.getConfigurationIdentificationName(),
				new CounterImpl(new ConfigCounterId(id, name), type, valueType, definition));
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
		return fetchCounters();
	}

	/**
	 * @return all counters as they stand
	 */
	public List<Counter> fetchCounters() {
		final List<Counter> all = new ArrayList<Counter>();
		for (Map<String, Counter> owned : counters.values()) {
			all.addAll(owned.values());
		}
		return all;
	}

	/**
	 * Adds a counter read from another process (a server's counter on the manager), under its
	 * owner and the server that it came from.
	 */
	public void insertCounter(Counter counter) {
		ConcurrentMap<String, Counter> owned = counters.get(counter.getCounterId().getOwner());
		if (owned == null) {
			counters.putIfAbsent(counter.getCounterId().getOwner(), new ConcurrentHashMap<String, Counter>());
			owned = counters.get(counter.getCounterId().getOwner());
		}
		owned.put(counter.getCounterId().getCounterName() + "@" + counter.getComponentId(), counter);
	}

	public void removeAllCounters() {
		counters.clear();
	}

	/**
	 * Evaluates a throughput counter of this server and keeps its value in the counter of that
	 * name. The formula adds, subtracts, multiplies and divides quoted counter definitions, e.g.
	 * "bss.transactions" + "srm.transactions" (definitions in quotes), each the sum of the configuration counters
	 * of that definition. A formula that cannot be read counts 0.
	 * @return the value
	 */
	public long getthroughputCounter(String server, String counterName, String formula) {
		long value;
		try {
			value = new Formula(formula).evaluate();
		} catch (RuntimeException e) {
			value = 0;
		}
		final Counter counter = createCounter(server, counterName, THROUGHPUT_COUNTER_TYPE, ValueType.PEG, counterName);
		counter.setValue(value);
		return value;
	}

	/**
	 * @param monitored the throughput counters that the licences measure, by licence key; a
	 *            counter that no licence measures counts 0
	 */
	public long getthroughputCounter(String server, String counterName, String formula,
			Map<String, String> monitored) {
		if (monitored == null || !monitored.containsValue(counterName)) {
			return 0;
		}
		return getthroughputCounter(server, counterName, formula);
	}

	/**
	 * @return the sum of the configuration counters of the definition
	 */
	private long sumOfDefinition(String definition) {
		long sum = 0;
		for (Counter counter : fetchCounters()) {
			if (counter.getCounterId() instanceof ConfigCounterId && definition.equals(counter.getcounterDefinition())) {
				sum += counter.getValue();
			}
		}
		return sum;
	}

	/**
	 * A throughput formula, read by recursive descent.
	 */
	private final class Formula {

		private final String text;
		private int pos = 0;

		Formula(String text) {
			this.text = text;
		}

		long evaluate() {
			final long value = sum();
			skipBlanks();
			if (pos != text.length()) {
				throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' in " + text);
			}
			return value;
		}

		private long sum() {
			long value = product();
			for (char op = peek(); op == '+' || op == '-'; op = peek()) {
				pos++;
				value = op == '+' ? value + product() : value - product();
			}
			return value;
		}

		private long product() {
			long value = operand();
			for (char op = peek(); op == '*' || op == '/'; op = peek()) {
				pos++;
				value = op == '*' ? value * operand() : value / operand();
			}
			return value;
		}

		private long operand() {
			final char c = peek();
			pos++;
			if (c == '(') {
				final long value = sum();
				if (peek() != ')') {
					throw new IllegalArgumentException("Missing ')' in " + text);
				}
				pos++;
				return value;
			}
			if (c == '"') {
				final int end = text.indexOf('"', pos);
				if (end < 0) {
					throw new IllegalArgumentException("Missing '\"' in " + text);
				}
				final String definition = text.substring(pos, end);
				pos = end + 1;
				return sumOfDefinition(definition);
			}
			throw new IllegalArgumentException("Unexpected '" + c + "' in " + text);
		}

		private char peek() {
			skipBlanks();
			return pos < text.length() ? text.charAt(pos) : 0;
		}

		private void skipBlanks() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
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
	 * @return the time meter (in milliseconds) of an activity (owner), created on first use
	 */
	public MeterStatisticsHolder getMeter(ConfigId id, String owner, String name) {
		return getMeter(id, owner, name, TIME_UNIT);
	}

	/**
	 * @param unit the unit of the values that the meter is given
	 * @return the meter of an activity (owner), created on first use
	 */
	public MeterStatisticsHolder getMeter(ConfigId id, String owner, String name, String unit) {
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
				meter = new MeterStatisticsHolder(id, owner, name, unit);
				named.put(name, meter);
			}
			return meter;
		}
	}

	/**
	 * @return all meters
	 */
	public List<MeterStatisticsHolder> getMeters() {
		final List<MeterStatisticsHolder> all = new ArrayList<MeterStatisticsHolder>();
		for (Map<String, Map<String, MeterStatisticsHolder>> byOwner : meters.values()) {
			for (Map<String, MeterStatisticsHolder> named : byOwner.values()) {
				all.addAll(named.values());
			}
		}
		return all;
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
