/*
 * Declares the operations behind performance monitoring: configuration start and stop, enabling
 * and disabling monitors per server instance, update frequency, settings and server information,
 * measurement points, and per-instance NIC bandwidth counters. Tasks and monitors reach the
 * implementation through PerformanceMonitorControllerImpl.getInstance().
 */
package cmg.services.performancemonitor;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.performancemonitor.NameToSeriesVO;
import com.ericsson.cm.common.performancemonitor.PerformanceMonitorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the Controller Interface for Controller  to access the PM and MPs.
 */
public interface PerformanceMonitorController {

	void configurationStarted(ConfigId confId);

	ArrayList<String> configurationStopped(ConfigId confId);

	void enableMonitor(String serverInstanceId, String name, String arg, long updateFrequencyInMilliseconds)
			throws PerformanceMonitorException;

	void disableMonitor(String serverInstanceId, String monitorName);

	void disableAllMonitors();

	LinkedHashMap<String, String[]> getAvailableSettings();

	/**
	 * PerformanceMonitorTask wraps this result in a ServerInformationRecord on every execution and
	 * sends it as a separate event.
	 */
	LinkedHashMap<String, LinkedHashMap<String, String>> getServerInformation();

	long getUpdateFrequency(String serverInstanceId);

	void setUpdateFrequency(String serverInstanceId, long _updateFrequencyInMilliseconds);

	boolean isRunningMonitors(String serverInstanceId);

	LinkedHashMap<String, String[]> getPredefinedPerformanceMonitors();

	PerformanceMonitorControllerImpl.PMInfo startMP(String monitorName, String condition,
			Hashtable<String, NameToSeriesVO> nameToSeriesMap, Map<String, Map<String, Integer>> nodeMap,
			long updateFrequencyInMilliseconds) throws PerformanceMonitorException;

	PerformanceMonitorControllerImpl.PMInfo stopMP(String monitorName, String condition,
			Hashtable<String, NameToSeriesVO> nameToSeriesMap, Map<String, Map<String, Integer>> nodeMap)
			throws PerformanceMonitorException;

	/**
	 * NetworkPM.initialize calls this with its task's server instance id and at once executes that
	 * id's entry from getHtMPBWCounters, so after this call the map needs an entry for that id.
	 */
	void populateNICCounters(String serverInstanceId);

	/**
	 *
	 * @return HashMap<String, NICBandwidthCounter> htMP
	 */
	HashMap<String, NICBandwidthCounter> getHtMPBWCounters();
}
