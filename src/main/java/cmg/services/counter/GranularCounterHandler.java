/*
 * Keeps the per network element counters of each configuration in one process-wide instance, keyed
 * by counter name and element, so each element gets its own counter under the same
 * ConfigCounterId. createCounter returns the existing counter for a key, and a volatile flag holds
 * whether the network element report is on, set from report details that are also written to a
 * state file.
 */
package cmg.services.counter;

import cmg.runtime.engine.processing.NetworkElementInfo;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.reporting.ReportDetails;
import com.ericsson.cm.common.reporting.ReportingNames;
import com.ericsson.cm.common.util.IniFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds the counters kept per network element (granular counters) for the network element
 * report. They are counted only while that report is on.
 */
public class GranularCounterHandler {

	private static final GranularCounterHandler INSTANCE = new GranularCounterHandler();

	private static final String REPORTING_STATE = "REPORTING_STATE";

	/**
	 * The same type number that CounterHandler gives configuration counters.
	 */
	private static final int GRANULAR_COUNTER_TYPE = 2;

	/** By configuration, then by counter name and network element */
	private final ConcurrentMap<ConfigId, ConcurrentMap<String, Counter>> counters =
			new ConcurrentHashMap<ConfigId, ConcurrentMap<String, Counter>>();

	/**
	 * Volatile so a status set by one thread is seen by threads that read it without a lock.
	 */
	private volatile boolean reportingStatus = false;

	private GranularCounterHandler() {
	}

	public static GranularCounterHandler getInstance() {
		return INSTANCE;
	}

	public Counter createCounter(ConfigId id, String name, ValueType valueType, String definition,
			NetworkElementInfo neInfo) {
		ConcurrentMap<String, Counter> owned = counters.get(id);
		if (owned == null) {
			// putIfAbsent then get makes threads creating the first counter of a configuration
			// share one map.
			counters.putIfAbsent(id, new ConcurrentHashMap<String, Counter>());
			owned = counters.get(id);
		}
		// Name "drops" with element info "NE1" gives the key "drops#NE1"; the same name under
		// another element makes a separate counter.
		final String key = name + "#" + neInfo.getNetworkElementInfo();
		final Counter counter = new CounterImpl(new ConfigCounterId(id, name), GRANULAR_COUNTER_TYPE, valueType,
				definition, neInfo);
		// When the key exists, the counter just built is dropped and the existing one, with its
		// original definition, is returned.
		final Counter old = owned.putIfAbsent(key, counter);
		return old != null ? old : counter;
	}

	public Counter createCounterForRelay(ConfigId id, String name, ValueType valueType, String definition,
			NetworkElementInfo neInfo) {
		return createCounter(id, name, valueType, definition, neInfo);
	}

	public List<Counter> getCounters() {
		final List<Counter> all = new ArrayList<Counter>();
		for (Map<String, Counter> owned : counters.values()) {
			all.addAll(owned.values());
		}
		return all;
	}

	public void deleteConfigCounters(ConfigId id) {
		counters.remove(id);
	}

	public void resetAllCounter() {
		for (Counter counter : getCounters()) {
			// resetValue also zeroes each counter's differential base.
			counter.resetValue();
		}
	}

	public boolean isReportingStatus() {
		return reportingStatus;
	}

	public void setReportingStatus(boolean status) {
		reportingStatus = status;
	}

	/**
	 * Takes the status of the network element report and records it in the state file, so that
	 * the next start reads it.
	 */
	public void updateReportingStatus(IniFile file, ReportDetails details) {
		// Only the report with this name changes the flag, compared without regard to case.
		if (details.getReportName().equalsIgnoreCase(ReportingNames.NPR_TR_NAMESTR.getValue())) {
			setReportingStatus(details.getReportStatus());
		}
		// Every report's status is written, under its report name in the REPORTING_STATE section,
		// whatever its name.
		file.setValue(REPORTING_STATE, details.getReportName(), String.valueOf(details.getReportStatus()));
	}
}
