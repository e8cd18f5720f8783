/*
 * Keeps a registry of performance counters and runs collection tasks for each server instance. A
 * static table maps each counter name to a five-string descriptor: description, category,
 * implementing class, method name and argument. The constructor fills it with built-in memory,
 * thread and network counters. Counters for running configurations are generated on demand and
 * merged into the same table. enableMonitor resolves a name (or a custom expression) to a
 * PerformanceMonitor instance and adds it to a PerformanceMonitorTask registered with Scheduler.
 * The five-argument enable/disable overloads keep a per-instance reference count, so several
 * requests share one running monitor. getServerInformation builds a separate snapshot of OS, JVM,
 * GC and thread statistics from the platform MXBeans.
 */
package cmg.services.performancemonitor;

import cmg.services.Activity;
import cmg.services.ConfigurableNode;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;
import cmg.util.Scheduler;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.performancemonitor.NameToSeriesVO;
import com.ericsson.cm.common.performancemonitor.PerformanceMonitorException;
import com.ericsson.cm.common.util.MapWrap;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide singleton; every table below except instanceToActiveMonitorCounts is static, so all
 * callers share one registry.
 */
public class PerformanceMonitorControllerImpl implements
		PerformanceMonitorController, Runnable {

	/**
	 * Class names matching the third field of the built-in descriptors set up in
	 * setAvailibleSettings.
	 */
	public static final String MEMORY_MONITOR_CLASS = "cmg.services.performancemonitor.MemoryPM";
	public static final String THREAD_MONITOR_CLASS = "cmg.services.performancemonitor.ThreadPM";
        public static final String NETWORK_MONITOR_CLASS = "cmg.services.performancemonitor.NetworkPM";
	/**
	 * Counter name to descriptor array {description, category, class name, method name, argument}.
	 * It holds the built-ins plus every configuration counter merged in by enableMonitor or
	 * getAvailableSettings.
	 */
	private static LinkedHashMap<String, String[]> availablePerformanceMonitors = new LinkedHashMap<String, String[]>();
	/**
	 * Copy of the built-in descriptors, taken once at construction before any configuration
	 * counters are merged in.
	 */
	private static LinkedHashMap<String, String[]> preDefinedPerformanceMonitors = new LinkedHashMap<String, String[]>();
	/**
	 * Configuration id to the counters generated for it; an entry exists only while
	 * configurationStarted has recorded it and configurationStopped has not removed it.
	 */
	private static MapWrap<ConfigId, LinkedHashMap<String, String[]>> configurationMonitors = new MapWrap<ConfigId, LinkedHashMap<String, String[]>>(
			new HashMap<ConfigId, LinkedHashMap<String, String[]>>());

	/**
	 * Server instance id to its single collection task; a task exists only while it holds at least
	 * one monitor.
	 */
	private static Hashtable<String, PerformanceMonitorTask> htMPMonitorsTask = new Hashtable<String, PerformanceMonitorTask>();
        /**
         * Server instance id to its bandwidth counter, created lazily by populateNICCounters.
         */
        private static HashMap<String,NICBandwidthCounter> htMPBWCounters = new HashMap<String,NICBandwidthCounter>();
        /**
         * Server instance id to (monitor name to number of active requests). startMP and stopMP
         * replace it with the caller's map, which is then updated in place.
         */
        private Map<String, Map<String, Integer>> instanceToActiveMonitorCounts = new HashMap<String, Map<String, Integer>>();
	private static Logger myLogger; // Logger

	/**
	 * Set once by getInstance; getInstance is synchronized, so only one controller and one set of
	 * static tables is initialised.
	 */
	private static PerformanceMonitorControllerImpl pmc = null;

	/**
	 * Private samplers used only by getServerInformation to refresh the static peak and average
	 * figures.
	 */
	private MemoryPM memoryPM = new MemoryPM();
	private ThreadPM threadPM = new ThreadPM();
	private ConfigurableNode configNode;

	/**
	 * Private so getInstance is the only way to build the controller; the logger must be set
	 * before initialize, which logs.
	 */
	private PerformanceMonitorControllerImpl() {
		myLogger = getLogger();
		initialize();
	}

	public static synchronized PerformanceMonitorControllerImpl getInstance() {
		if (pmc == null) {
			pmc = new PerformanceMonitorControllerImpl();
		}
		return pmc;
	}

	

	private Logger getLogger() {

		return LoggerFactory
				.createLogger("business.cmg.services.PerformanceMonitorControllerImpl");
	}

	/**
	 * Does nothing; sampling runs in the PerformanceMonitorTask objects that enableMonitor
	 * registers with Scheduler.
	 */
	@Override
	public void run() {
	}

	/**
	 * This method initializes the PM controller
	 * 
	 */
	private void initialize() {
		myLogger.log(Level.INFO,
				"Initializing performance monitor controller...");
		// Fills the static descriptor tables; runs only once because the constructor runs only
		// once.
		setAvailibleSettings();
		myLogger.log(Level.INFO,
				"Performance monitor controller initialized...");
		// Cached node used by enableMonitor to look up configuration states.
		configNode = ConfigurableNodeImpl.getInstance();

	}

	/**
	 * This method sets up the performance counters available in the WS.
	 * 
	 */
	private void setAvailibleSettings() {
		myLogger.log(Level.INFO, "Initializing pre-defined counters...");
		// Descriptor layout, reused below: [0] description, [1] category, [2] class loaded by
		// enableMonitor, [3] method name and [4] argument, both passed to setInformation. An empty
		// argument means the method needs none.
		String[] monitorInfo = { "The amount of used physical memory.", "Memory",
				"cmg.services.performancemonitor.MemoryPM",
				"getUsedPhysicalMemory", "" };
		availablePerformanceMonitors.put("Used Physical Mem MB", monitorInfo);
		monitorInfo = new String[] { "The used physical memory.", "Memory",
				"cmg.services.performancemonitor.MemoryPM",
				"getUsedPhysicalMemoryPercent", "" };
		availablePerformanceMonitors.put("Used Physical Mem %", monitorInfo);
		monitorInfo = new String[] { "The amount of used heap memory.", "Memory",
				"cmg.services.performancemonitor.MemoryPM", "getHeapUsage",
				"" };
		availablePerformanceMonitors.put("Used Heap Mem MB", monitorInfo);
		monitorInfo = new String[] { "The used heap memory.", "Memory",
				"cmg.services.performancemonitor.MemoryPM",
				"getHeapUsagePercent", "" };
		availablePerformanceMonitors.put("Used Heap Mem %", monitorInfo);
		// The heap-pool counters share getHeapPoolUsage and differ only in the pool name in the
		// argument field.
		monitorInfo = new String[] {
				"The amount of memory the Eden space uses. In the Eden space all new objects are stored.",
				"Memory", "cmg.services.performancemonitor.MemoryPM",
				"getHeapPoolUsage", "Eden Space" };
		availablePerformanceMonitors.put("Used Eden Space MB", monitorInfo);
		monitorInfo = new String[] {
				"The amount of memory the Survivor space uses. In the Survivor space all objects that are in use gets copied into from the Eden space.",
				"Memory", "cmg.services.performancemonitor.MemoryPM",
				"getHeapPoolUsage", "Survivor Space" };
		availablePerformanceMonitors.put("Used Survivor Space MB", monitorInfo);
		monitorInfo = new String[] {
				"The amount of memory the Tenured generation pool uses. In the Tenured generation pool all old and in use objects are stored.",
				"Memory", "cmg.services.performancemonitor.MemoryPM",
				"getHeapPoolUsage", "Tenured Gen" };
		availablePerformanceMonitors.put("Used Tenured Gen MB", monitorInfo);
		monitorInfo = new String[] { "The amount of used non-heap memory.", "Memory",
				"cmg.services.performancemonitor.MemoryPM",
				"getNonHeapUsage", "" };
		availablePerformanceMonitors.put("Used NonHeap Mem MB", monitorInfo);
		monitorInfo = new String[] { "The used non-heap memory.", "Memory",
				"cmg.services.performancemonitor.MemoryPM",
				"getNonHeapUsagePercent", "" };
		availablePerformanceMonitors.put("Used NonHeap Mem %", monitorInfo);

		monitorInfo = new String[] { "Shows the amount of free RAM (MB)",
				"Memory", "cmg.services.performancemonitor.MemoryPM",
				"getFreePhysicalMemory", "" };
		availablePerformanceMonitors.put("Available Physical Mem MB",
				monitorInfo);
		monitorInfo = new String[] { "The current number of active threads.",
				"Threads", "cmg.services.performancemonitor.ThreadPM",
				"getNrOfThreads", "" };
		availablePerformanceMonitors.put("Active Threads", monitorInfo);
		monitorInfo = new String[] { "The total CPU usage of the Virtual machine.",
				"Threads", "cmg.services.performancemonitor.ThreadPM",
				"getTotalCPUUsage", "" };
		availablePerformanceMonitors.put("Total CPU Usage %", monitorInfo);

		monitorInfo = new String[] { "Total CPU usage of Online Server.",
				"Threads", "cmg.services.performancemonitor.ThreadPM",
				"getTotalCPUUsage2", "" };
		availablePerformanceMonitors.put("Online CPU Usage %", monitorInfo);
		monitorInfo = new String[] { "Non configuration threads CPU usage.",
				"Threads", "cmg.services.performancemonitor.ThreadPM",
				"getNonConfigurationCPUUsage", "" };
		availablePerformanceMonitors.put("Non Conf Threads CPU Usage %",
				monitorInfo);
                // Each network counter passes the name of a NetworkPM.InterfaceCounterList
                // constant as its argument, so one method serves all five interfaces in each
                // direction.
                monitorInfo = new String[] { "Number of bytes received by interface 1",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getRxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC1_IN_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC1 Input Bandwidth", monitorInfo);
	        monitorInfo = new String[] { "Number of bytes received by interface 2",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getRxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC2_IN_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC2 Input Bandwidth", monitorInfo);
		monitorInfo = new String[] { "Number of bytes received by interface 3",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getRxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC3_IN_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC3 Input Bandwidth", monitorInfo);
		monitorInfo = new String[] { "Number of bytes received by interface 4",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getRxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC4_IN_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC4 Input Bandwidth", monitorInfo);
		monitorInfo = new String[] { "Number of bytes received by interface 5",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getRxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC5_IN_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC5 Input Bandwidth", monitorInfo);
                monitorInfo = new String[] { "Number of bytes sent out by interface 1",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getTxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC1_OUT_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC1 Output Bandwidth", monitorInfo);
                monitorInfo = new String[] { "Number of bytes sent out by interface 2",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getTxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC2_OUT_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC2 Output Bandwidth", monitorInfo);
                monitorInfo = new String[] { "Number of bytes sent out by interface 3",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getTxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC3_OUT_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC3 Output Bandwidth", monitorInfo);
                monitorInfo = new String[] { "Number of bytes sent out by interface 4",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getTxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC4_OUT_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC4 Output Bandwidth", monitorInfo);
                monitorInfo = new String[] { "Number of bytes sent out by interface 5",
				"Network","cmg.services.performancemonitor.NetworkPM",
                "getTxBytesNic", NetworkPM.InterfaceCounterList.HW_NIC5_OUT_BANDWIDTH.name() };
                availablePerformanceMonitors.put("HW NIC5 Output Bandwidth", monitorInfo);
		// Taken after all 24 built-in entries are added, so this map never holds configuration
		// counters.
		preDefinedPerformanceMonitors.putAll(availablePerformanceMonitors);
		// Three-argument setInformation with no task, preparing the samplers that
		// getServerInformation calls directly.
		memoryPM.setInformation("", "getUsedPhysicalMemory", "");
		threadPM.setInformation("", "getTotalCPUUsage", "");
		myLogger.log(Level.INFO, "Initializing pre-defined counters...Done");
	}

	/**
	 * Creates necessary normal counter instances,put it on the Counter task and
	 * add it to the Scheduler
	 * 
	 */
	@Override
	public synchronized void enableMonitor(String serverInstanceId, String monitorName,
			String counterExpr, long updateFreq)
			throws PerformanceMonitorException {

		myLogger.log(Level.INFO, "Enabling counter : " + serverInstanceId + " "
				+ monitorName + " " + counterExpr + " " + updateFreq);

		String[] availableMonitorStrings;
		boolean flagCustomCounter = false;
		// To add a dynamic created monitor which is in a configuration
		Map<ConfigId, Set<String>> configNames;
		// Before resolving the name, records counters for every configuration that is currently
		// started, so configuration counters can be enabled by name. The cast requires the local
		// node to be a ConfigurableNodeImpl.
		Node n = Services.getLocalNode();
		configNames = ((ConfigurableNodeImpl) n).getConfigNames();
		Iterator<ConfigId> confNames = configNames.keySet().iterator();
		while (confNames.hasNext()) {
			ConfigId id = confNames.next();
			try {
				Configuration configuration = configNode.getConfiguration(id);
				if (configuration.getState().isStarted()) {
					configurationStarted(id);
				}
			} catch (IllegalConfigurationException e) {
			}
		}
		// Merges every recorded configuration's counters into the shared table; a configuration
		// counter with the same name as a built-in replaces its descriptor.
		for (ConfigId s : configurationMonitors.keySet()) {
			availablePerformanceMonitors.putAll(configurationMonitors.get(s));
		}

		// Three cases: a known name uses its descriptor; an unknown name with a non-empty
		// expression becomes a custom counter; an unknown name with an empty expression is logged
		// and ignored. counterExpr must not be null, because equalsIgnoreCase is called on it.
		if (!availablePerformanceMonitors.containsKey(monitorName)
				&& counterExpr.equalsIgnoreCase("")) {
			myLogger
					.log(
							Level.SEVERE,
							"Failed to start data collection. Counter Expression can not be evaluated. PM instance id : "
									+ serverInstanceId
									+ ", Counter Name : "
									+ monitorName
									+ ", counter expression : " + counterExpr);
			return;
		} else if (!availablePerformanceMonitors.containsKey(monitorName)
				&& !counterExpr.equalsIgnoreCase("")) {
			flagCustomCounter = true;
		} else {
			flagCustomCounter = false;
		}

		PerformanceMonitorTask pMonitorTask = htMPMonitorsTask
				.get(serverInstanceId);

		// The task is created and scheduled on the first monitor for an instance. updateFreq only
		// takes effect here; later calls for the same instance keep the task's existing frequency,
		// which setUpdateFrequency can change.
		if (pMonitorTask == null) { // MP for the first time
			pMonitorTask = new PerformanceMonitorTask(serverInstanceId,
					updateFreq);
			Scheduler.add(pMonitorTask);
			htMPMonitorsTask.put(serverInstanceId, pMonitorTask);
		}

		PerformanceMonitor pm = null;
		Class<?> c = null;

		if (!flagCustomCounter) {
			// The class name in field [2] is loaded by reflection and must have a public
			// no-argument constructor. Both failures are wrapped in PerformanceMonitorException.
			availableMonitorStrings = availablePerformanceMonitors
					.get(monitorName);
			try {
				c = Class.forName(availableMonitorStrings[2]);
			} catch (ClassNotFoundException e) {
				throw new PerformanceMonitorException("Class not found : "
						+ e.getMessage(), e);
			}
			try {
				pm = (PerformanceMonitor) c.newInstance();
			} catch (Exception e) {
				throw new PerformanceMonitorException("Class creation exception : "
						+ e.getMessage(), e);
			}
			// Fields [3] and [4] become the method and argument the monitor calls. For example,
			// "Used Eden Space MB" yields getHeapPoolUsage with "Eden Space".
			pm.setInformation(monitorName, availableMonitorStrings[3],
					availableMonitorStrings[4], pMonitorTask);

		} else {
			try {
				// A custom counter always uses the method "evaluateExpression", with the caller's
				// expression as its argument.
				c = Class.forName("cmg.services.performancemonitor.CustomCounterPM");
			} catch (ClassNotFoundException e) {
				throw new PerformanceMonitorException("Class not found", e);
			}
			try {
				pm = (PerformanceMonitor) c.newInstance();
			} catch (Exception e) {
				throw new PerformanceMonitorException("Class creation exception",
						e);
			}
			pm.setInformation(monitorName, "evaluateExpression", counterExpr,
					pMonitorTask);
		}
		// Only reached when a monitor was built; the task then samples it along with the
		// instance's other monitors.
		pMonitorTask.addMonitor(pm);
		myLogger.log(Level.INFO, "Enabling counter : " + serverInstanceId + " "
				+ monitorName + " " + counterExpr + " " + updateFreq
				+ " ...Done");
	}

	/**
	 * Remove a collector from a Collector Task, when number of collector in a
	 * Collector Task becomes zero then Removes the Collector Task from the
	 * Scheduler. It also removes the monitor from the list.
	 * 
	 */
	@Override
	public void disableMonitor(String serverInstanceId, String name) {
		myLogger.log(Level.INFO, "Disabling counter : " + serverInstanceId
				+ " " + name);

		PerformanceMonitorTask pMonitorTask = htMPMonitorsTask
				.get(serverInstanceId);
		// An instance with no task has nothing to disable, so the call returns quietly.
		if (pMonitorTask == null) {
			return;
		}
		// Unknown names leave the task untouched. When the last monitor is removed, the task is
		// unscheduled and dropped, so the next enableMonitor for this instance starts a new task
		// with the frequency given then.
		if (pMonitorTask.containsMonitor(name)) {
			int monitors = pMonitorTask.removeMonitor(name);
			if (monitors == 0) {
				Scheduler.remove(pMonitorTask);
				htMPMonitorsTask.remove(serverInstanceId);
				pMonitorTask = null;
			}
		}
		myLogger.log(Level.INFO, "Disabling counter : " + serverInstanceId
				+ " " + name + " ...Done");
	}

	/**
	 * Remove all collectors from the data collection task for all the server
	 * instances and removes the Collector task from the Scheduler
	 * 
	 */
	@Override
	public synchronized void disableAllMonitors() {
		myLogger
				.log(Level.INFO,
						"Disabling all counters for all the server instances...");

		// Iterates over a copy of the keys, because entries are removed from the Hashtable inside
		// the loop.
		Set<String> serverInstanceIdListKeys = new HashSet<String>();
		serverInstanceIdListKeys.addAll(htMPMonitorsTask.keySet());
		Iterator<String> serverInstanceList = serverInstanceIdListKeys
				.iterator();
		PerformanceMonitorTask pMonitorTask = null;
		while (serverInstanceList.hasNext()) {
			String serverInstance = serverInstanceList.next();
			pMonitorTask = htMPMonitorsTask.get(serverInstance);
			// Each task is emptied, taken off the Scheduler and forgotten, leaving
			// htMPMonitorsTask empty.
			pMonitorTask.removeAllMonitors();
			Scheduler.remove(pMonitorTask);
			htMPMonitorsTask.remove(serverInstance);
		}

		myLogger
				.log(Level.INFO,
						"Disabling all counters for all the server instances...Done");

	}

	/**
	 * This method returns the dynamically created performance monitors which is
	 * in a configuration + static counters
	 * 
	 * @return : LinkedHashMap - Map of all dynamically created performance
	 *         monitors
	 */
	@Override
	public synchronized LinkedHashMap<String, String[]> getAvailableSettings() {
		myLogger.log(Level.INFO,
				"Inside getAvailableSettings() method...");

		// Brings the registry in line with the current configuration states. Configurations
		// neither starting nor started have their counters removed from the shared table. The
		// others have counters generated if they were not already recorded.
		Node n = Services.getLocalNode();
		Configuration[] ca = ((ConfigurableNode) n).getConfigurations();
		for (Configuration c : ca) {
			if (!(c.getState().isStarting() || c.getState().isStarted())) {
				configurationStopped(c.getConfigId());
			} else {
				configurationStarted(c.getConfigId());
			}
		}

		// Merges the counters of every configuration still recorded into the shared table.
		for (ConfigId s : configurationMonitors.keySet()) {
			availablePerformanceMonitors.putAll(configurationMonitors.get(s));
		}
		myLogger.log(Level.INFO,
				"Inside getAvailableSettings() method...Done");
		// Returns the shared static map itself, so the caller sees later additions and removals
		// and any change it makes affects enableMonitor.
		return availablePerformanceMonitors;
	}

	/**
	 * This method returns the static performance monitor counters available in
	 * the Webservice
	 * 
	 * @return : LinkedHashMap - Map of all static performance monitors
	 */
	@Override
	public LinkedHashMap<String, String[]> getPredefinedPerformanceMonitors() {
		// The map returned is the static snapshot itself.
		return preDefinedPerformanceMonitors;
	}

	/**
	 * This method returns the information of the server in which CMG is
	 * running.
	 * 
	 * @return - LinkedHashMap<String,LinkedHashMap<String,String>> - A
	 *         LinkedHashMap that contains categorized server infomation.
	 */

	@Override
	public LinkedHashMap<String, LinkedHashMap<String, String>> getServerInformation() {
		myLogger
				.log(Level.INFO,
						"Inside getServerInformation() method...fetching latest server information...");
		LinkedHashMap<String, LinkedHashMap<String, String>> serverInformation = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> generalInformation = new LinkedHashMap<String, String>(); // General
																				// Server
																				// Information
		LinkedHashMap<String, String> threadInformation = new LinkedHashMap<String, String>(); // Thread
																				// Information
		LinkedHashMap<String, String> jvmInformation = new LinkedHashMap<String, String>(); // JVM
																				// Memory
																				// Information
		LinkedHashMap<String, String> gcInformation = new LinkedHashMap<String, String>(); // Garbage
																				// Collection
																				// Information
		LinkedHashMap<String, String> javaInformation = new LinkedHashMap<String, String>(); // Java
																				// Information
		final long MB_DIVIDER = 1048576L; // No. of bytes in a MB.

		// The cast to the com.sun interface is needed for the physical-memory and swap sizes,
		// which the standard java.lang.management interface does not provide.
		OperatingSystemMXBean osBean = (com.sun.management.OperatingSystemMXBean) ManagementFactory
				.getOperatingSystemMXBean(); // OS bean
		RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean(); // JVM
																			// Runtime
																			// bean
		ClassLoadingMXBean clMXBean = ManagementFactory.getClassLoadingMXBean();
		List<GarbageCollectorMXBean> garbageCollectors = ManagementFactory
				.getGarbageCollectorMXBeans(); // Garbage Collection beans.

		// The "#.##" pattern keeps at most two decimals, so 12.3456 prints as "12.35". The pattern
		// is only applied when the format is a DecimalFormat.
		NumberFormat numForm = NumberFormat.getInstance(); // Number formater
		if (numForm instanceof DecimalFormat) {
			((DecimalFormat) numForm).applyPattern("#.##");
		}

		// Takes one sample from each sampler first, so the static peak and average getters read
		// below have at least one value to report.
		memoryPM.getUsedPhysicalMemory();
		memoryPM.getHeapUsage();
		memoryPM.getNonHeapUsage();
		threadPM.getTotalCPUUsage();
		threadPM.getNrOfThreads();

		/*** General Information ***/
		// Operating system name.
		try {
			generalInformation.put("Operating System", osBean.getName());
		} catch (SecurityException se) {
			generalInformation.put("Operating System",
					"Unknown (Security Exception)");
		}
		// OS Version
		try {
			generalInformation.put("OS Version", osBean.getVersion());
		} catch (SecurityException se) {
			generalInformation.put("OS Version",
					"Unknown (Security Exception)");
		}
		// OS Architecture
		try {
			generalInformation.put("Server Architecture", osBean.getArch());
		} catch (SecurityException se) {
			generalInformation.put("Server Architecture",
					"Unknown (Security Exception)");
		}
		// No. of processors.
		generalInformation.put("Available Processors",
				Integer.toString(osBean.getAvailableProcessors()));
		// Total physical memory.
		generalInformation.put("Total Physical Memory", Long
				.toString(osBean.getTotalPhysicalMemorySize() / MB_DIVIDER)
				+ "MB");
		// Free physical memory.
		generalInformation.put("Free Physical Memory", Long
				.toString(osBean.getFreePhysicalMemorySize() / MB_DIVIDER)
				+ "MB");
		// Peak physical memory usage. This value is only available in
		// MemoryPM.getUsedPhysicalMemory() has been called.
		generalInformation.put(
				"Peak Physical Memory Usage",
				MemoryPM.getPeakPhysicalMemoryUsage() > 0 ? Long
						.toString(MemoryPM.getPeakPhysicalMemoryUsage())
						+ "MB" : "Unknown (No data available)");
		// Average physical memory usage. This value is only available in
		// MemoryPM.getUsedPhysicalMemory() has been called.
		generalInformation.put(
				"Average Physical Memory Usage",
				MemoryPM.getAveragePhysicalMemoryUsage() > 0 ? Long
						.toString(MemoryPM.getAveragePhysicalMemoryUsage())
						+ "MB" : "Unknown (No data available)");
		// Total swap space size.
		generalInformation.put("Total Swap Space",
				Long.toString(osBean.getTotalSwapSpaceSize() / MB_DIVIDER)
						+ "MB");
		// Classes loaded
		generalInformation.put("Classes Loaded", Integer
				.toString(clMXBean.getLoadedClassCount()));

		// Average Execution time for the Performance Monitors.
		generalInformation.put("Average P.M. Execution Time",
				Long.toString(getAverageExecutionTime()));

		// Add the general information map to the serverInformation map.
		serverInformation.put("General Information", generalInformation);

		/*** Thread Information ***/
		// Peak total CPU usage.
		// This value is only available it the ThreadPM.getTotalCPUUsage() has been
		// called.
		threadInformation
				.put("Peak Total CPU Usage",
						ThreadPM.getPeakCPUUsage() >= 0 ? numForm
								.format(ThreadPM.getPeakCPUUsage()) + "%"
								: "Unknown (No data available)");
		// Average total CPU usage.
		// This value is only available it the ThreadPM.getTotalCPUUsage() has been
		// called.
		threadInformation
				.put("Average Total CPU Usage",
						ThreadPM.getAverageCPUUsage() >= 0 ? numForm
								.format(ThreadPM.getAverageCPUUsage()) + "%"
								: "Unknown (No data available)");
		// Peak total active threads.
		// This value is only available it the ThreadPM.getNrOfThreads() has
		// been called.
		threadInformation
				.put("Peak No. Active Threads",
						ThreadPM.getPeakNrOfThreads() > 0 ? numForm
								.format(ThreadPM.getPeakNrOfThreads())
								: "Unknown (No data available)");
		// Average total active threads.
		// This value is only available it the ThreadPM.getNrOfThreads() has
		// been called.
		threadInformation
				.put("Average No. Active threads",
						ThreadPM.getAverageNrOfThreads() > 0 ? numForm
								.format(ThreadPM.getAverageNrOfThreads())
								: "Unknown (No data available)");
		// Peak CPU usage per configuration.
		// Also Avrage CPU usage per configuration.
		HashMap<String, Double> configAvrgThreads = ThreadPM
				.getAverageConfigCPUUSage();
		for (Map.Entry<String, Double> entry : ThreadPM.getPeakConfigCPUUSage()
				.entrySet()) {
			threadInformation.put("Peak CPU Usage: " + entry.getKey(), numForm
					.format(entry.getValue()));
			threadInformation.put("Average CPU Usage: " + entry.getKey(),
					numForm.format(configAvrgThreads.get(entry.getKey())));
		}
		serverInformation.put("Thread Information", threadInformation);

		/*** JVM Memory Information ***/
		// Max available JVM memory
		jvmInformation
				.put("Available Memory to the JVM",
						Long
								.toString(ManagementFactory
										.getMemoryMXBean().getHeapMemoryUsage()
										.getMax()
										/ MB_DIVIDER) + "MB");
		// Heap and non-heap usage are added in bytes before the single conversion, so the
		// truncation to MB happens once.
		long usedMem = ManagementFactory.getMemoryMXBean()
				.getHeapMemoryUsage().getUsed()
				+ ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()
						.getUsed();
		usedMem /= MB_DIVIDER;
		// Used Memory by the JVM
		jvmInformation.put("Used Memory by the JVM", Long.toString(usedMem)
				+ "MB");
		// Current heap memory usage.
		jvmInformation.put(
				"Current Heap Memory Usage",
				ManagementFactory.getMemoryMXBean().getHeapMemoryUsage()
						.getUsed()
						/ MB_DIVIDER + "MB");
		// Heap memory commited
		jvmInformation.put(
				"Current Heap Memory Commit",
				ManagementFactory.getMemoryMXBean().getHeapMemoryUsage()
						.getCommitted()
						/ MB_DIVIDER + "MB");
		// Peak heap memory usage.
		// This value is only available if MemoryPM.getHeapUsage() has been
		// called.
		jvmInformation.put(
				"Peak Heap Memory Usage",
				MemoryPM.getPeakHeapUsage() > 0 ? Long.toString(MemoryPM
						.getPeakHeapUsage())
						+ "MB" : "Unknown (No data available)");
		// Average heap memory usage.
		// This value is only available if MemoryPM.getHeapUsage() has been
		// called.
		jvmInformation.put(
				"Average Heap Memory Usage",
				MemoryPM.getAverageHeapUsage() > 0 ? Long.toString(MemoryPM
						.getAverageHeapUsage())
						+ "MB" : "Unknown (No data available)");
		// Current non-heap memory usage
		jvmInformation.put(
				"Current Non-Heap Memory Usage",
				ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()
						.getUsed()
						/ MB_DIVIDER + "MB");
		// Non-heap memory commited
		jvmInformation.put(
				"Current Non-Heap Memory Commit",
				ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()
						.getCommitted()
						/ MB_DIVIDER + "MB");
		// Peak non-heap memory usage
		// This value is only available if MemoryPM.getNonHeapUsage() has been
		// called.
		jvmInformation.put(
				"Peak Non-Heap Memory Usage",
				MemoryPM.getPeakNonHeapUsage() > 0 ? Long.toString(MemoryPM
						.getPeakNonHeapUsage())
						+ "MB" : "Unknown (No data available)");
		// Average non-heap memory usage
		// This value is only available if MemoryPM.getNonHeapUsage() has been
		// called.
		jvmInformation.put(
				"Average Non-Heap Memory Usage",
				MemoryPM.getAveregeNonHeapUsage() > 0 ? Long.toString(MemoryPM
						.getAveregeNonHeapUsage())
						+ "MB" : "Unknown (No data available)");
		// Add the JVM memory information map to the serverInformation map.
		serverInformation.put("JVM Memory Information", jvmInformation);

		/*** Garbage Collection Information ***/
		for (GarbageCollectorMXBean gcBean : garbageCollectors) {
			// Collection count for the GC bean.
			gcInformation.put("Collection Count for: " + gcBean.getName(),
					Long.toString(gcBean.getCollectionCount()));
			// Collection time made by the GC bean.
			long timeSpent = gcBean.getCollectionTime();
			// Splits the collection time in milliseconds after dropping whole days. For example,
			// 3723456 ms gives 1h, then 123456 ms left gives 2m, 3456 ms left gives 3s, and 456ms
			// remains, so the result is "1h 2m 3s 456ms".
			long hours = (timeSpent % (24 * 60 * 60 * 1000))
					/ (60 * 60 * 1000);
			long min = (timeSpent % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)
					/ (60 * 1000);
			long seconds = ((timeSpent % (24 * 60 * 60 * 1000))
					% (60 * 60 * 1000) % (60 * 1000))
					/ 1000;
			long milliseconds = (((timeSpent % (24 * 60 * 60 * 1000))
					% (60 * 60 * 1000) % (60 * 1000)) % (1000));
			gcInformation.put("Collection Time by: " + gcBean.getName(),
					hours + "h " + min + "m " + seconds + "s " + milliseconds
							+ "ms");
			// Average number of collections per hour.
			double d = gcBean.getCollectionCount()
					/ (runtimeBean.getUptime() / (1000.0 * 60 * 60));
			((DecimalFormat) numForm).applyPattern("#.###");

			// Average collection time by the GC bean.

			if (gcBean.getCollectionCount() != 0) {
				// Switches the shared formatter to three decimals before this line; it stays so
				// for the remaining collectors. Mean time per collection in seconds: 1500 ms over
				// 3 collections gives "0.5s". A collector with no collections shows "0.0s" so
				// there is no division by zero.
				gcInformation.put("Average Collection Time for: "
						+ gcBean.getName(), numForm
						.format((double) gcBean.getCollectionTime()
								/ gcBean.getCollectionCount() / 1000.0)
						+ "s");
						

			} else {
				gcInformation.put("Average Collection Time for: "
						+ gcBean.getName(), "0.0s");
			}

			// Average number of collections.
			if (runtimeBean.getUptime() / (1000 * 60 * 60) < 1) {
				// The integer division treats any uptime under one hour as 0, and then the raw
				// count is shown. Otherwise d is count per uptime hour: 10 collections in 2 hours
				// (7200000 ms) gives 5.
				gcInformation.put("Average No. of Collections(per hour) for: "
						+ gcBean.getName(), Long.toString(gcBean
						.getCollectionCount()));
			} else {
				gcInformation.put("Average No. of Collections(per hour) for: "
						+ gcBean.getName(), numForm.format(d));
			}

		}
		// Add the garbage collection information map to the serverInformation
		// map.
		serverInformation.put("Garbage Collection Information", gcInformation);

		/*** Java Information ***/
		Date date = new Date(runtimeBean.getStartTime());
		// JVM start time
		javaInformation.put("JVM Started", date.toString());
		// Uptime
		long uptime = runtimeBean.getUptime();
		// Uptime split into days, hours and minutes; seconds are dropped. For example, 90061000 ms
		// gives "1d 1h 1min".
		long days = uptime / (1000 * 60 * 60 * 24);
		long hours = (uptime % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long min = (uptime % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)
				/ (1000 * 60);
		// JVM uptime
		javaInformation.put("JVM Uptime", days + "d " + hours + "h " + min
				+ "min");
		// JVM implementation name.
		try {
			javaInformation.put("JVM Impl. Name", runtimeBean.getName());
		} catch (SecurityException se) {
			javaInformation.put("JVM Impl. Name",
					"Unknown (Security Exception)");
		}
		// JVM implementation vendor.
		try {
			javaInformation
					.put("JVM Impl. Vendor", runtimeBean.getVmVendor());
		} catch (SecurityException se) {
			javaInformation.put("JVM Impl. Vendor",
					"Unknown (Security Exception)");
		}
		// JVM implementation version.
		try {
			javaInformation.put("JVM Impl. Version", runtimeBean
					.getVmVersion());
		} catch (SecurityException se) {
			javaInformation.put("JVM Impl. Version",
					"Unknown (Security Exception)");
		}
		// JRE name.
		try {
			javaInformation.put("JRE Spec. Name", runtimeBean.getSpecName());
		} catch (SecurityException se) {
			javaInformation.put("JRE Spec. Name",
					"Unknown (Security Exception)");
		}
		// JRE vendor.
		try {
			javaInformation
					.put("JRE Spec. Vendor", runtimeBean.getSpecVendor());
		} catch (SecurityException se) {
			javaInformation.put("JRE Spec. Vendor",
					"Unknown (Security Exception)");
		}
		// JRE version.
		try {
			javaInformation.put("JRE Spec. Version", runtimeBean
					.getSpecVersion());
		} catch (SecurityException se) {
			javaInformation.put("JRE Spec. Version",
					"Unknown (Security Exception)");
		}

		// Class path
		try {
			javaInformation.put("Class Path", runtimeBean.getClassPath());
		} catch (SecurityException se) {
			javaInformation.put("Class Path", "Unknown (Security Exception)");
		}

		// Lib path.
		try {
			javaInformation.put("Lib Path", runtimeBean.getLibraryPath());
		} catch (SecurityException se) {
			javaInformation.put("Lib Path", "Unknown (Security Exception)");
		}

		// JVM input arguments.
		try {
			// Arguments are numbered from 1 in the order the runtime bean returns them, so each
			// gets its own key.
			int i = 0;
			for (String s : runtimeBean.getInputArguments()) {
				i++;
				javaInformation.put("JVM Input Argument (" + i + ")", s);
			}
		} catch (SecurityException se) {
			javaInformation.put("JVM Input Argument",
					"Unknown (Security Exception)");
		}

		// Add the java information map to the serverInformation map.
		serverInformation.put("Java Information", javaInformation);

		myLogger
				.log(Level.INFO,
						"Inside getServerInformation() method...Done");
		return serverInformation;
	}

	/**
	 * Calculates the average execution time for all the running PerformanceMonitorTask
	 * from the Collection Tasks Hashtable to help showing if the current update
	 * frequency can be safely used.
	 * 
	 * @return : long - the current average execution time.
	 */
	private long getAverageExecutionTime() {
		// Returns 0 when no task is running, which also keeps the division below from being by
		// zero.
		long avgTime = 0;
		Set<String> serverInstances = htMPMonitorsTask.keySet();
		if (serverInstances == null || serverInstances.size() == 0) {
			return avgTime;
		}
		Iterator<String> servInstance = serverInstances.iterator();
		while (servInstance.hasNext()) {
			// Sums each task's getExecTime and divides by the task count with integer division:
			// tasks reporting 10 and 30 give 20, and 10 and 25 give 17.
			avgTime += htMPMonitorsTask.get(servInstance.next())
					.getExecTime();
		}
		// Divide the total execution time with the number of running tasks.
		return avgTime / serverInstances.size();
	}

	/**
	 * This method returns the update frequency of the Dynamic counter task
	 * 
	 * @param : String
	 *            serverInstanceId - server instance which contains the counter
	 *            name to get data collection frequency
	 * 
	 * @return : long - indicates update Frequency is milliseconds.
	 */

	@Override
	public long getUpdateFrequency(String serverInstanceId) {
		// Assumes a task exists for the instance; isRunningMonitors can be used to check first.
		PerformanceMonitorTask pMonitorTask = htMPMonitorsTask
				.get(serverInstanceId);
		return pMonitorTask.getUpdateFrequency();
	}

	/**
	 * This method set the update frequency of the Dynamic counter task
	 * 
	 * @param : String
	 *            serverInstanceId - server instance which contains the counter
	 *            name to set data collection frequency
	 * 
	 * @param : long
	 *            frequency - indicates update Frequency is milliseconds.
	 */

	@Override
	public void setUpdateFrequency(String serverInstanceId, long freq) {
		PerformanceMonitorTask pMonitorTask = htMPMonitorsTask
				.get(serverInstanceId);
		// Without a task there is nothing to retime; the call is logged and ignored.
		if (pMonitorTask == null) {
			myLogger
					.log(Level.SEVERE,
							"Could not update frequency for : "
									+ serverInstanceId
									+ ". No counter is running against it.");
			return;
		}
		// Changes the frequency of the existing task; it does not add or remove the task from the
		// Scheduler.
		pMonitorTask.setUpdateFrequency(freq);
		myLogger.log(Level.INFO,
				"Update frequence updated for : " + serverInstanceId + "="
						+ freq);
	}

	/**
	 * Method to create configuration counters and thread monitor when
	 * configuration is starting
	 * 
	 * @param configurationName
	 *            : ConfigId
	 */
	@Override
	public void configurationStarted(ConfigId configurationName) {
		try {
			// Safe to call more than once: a configuration already recorded is left as it is.
			if (configurationMonitors.containsKey(configurationName)) // Has
																		// already
																		// been
																		// added,
																		// strange.
				return;
			// Counters are built into a local map and stored only after both builders succeed, so
			// a failure leaves no partial entry. The new names reach availablePerformanceMonitors
			// only at the next merge in enableMonitor or getAvailableSettings.
			LinkedHashMap<String, String[]> monitors = new LinkedHashMap<String, String[]>();
			addConfigThreadMonitor(configurationName, monitors);
			addConfigCounterMonitors(configurationName, monitors);
			configurationMonitors.put(configurationName, monitors);
			myLogger.log(Level.INFO, "Configuration started for : "
					+ configurationName);

		} catch (Exception e) {

			// Failures are logged, not thrown, so callers that loop over configurations carry on.
			myLogger.log(Level.SEVERE,
					"Exception. Couldn't start configuration + "
							+ configurationName, e);
		}
	}

	/**
	 * Method to remove thread monitor or configuration counters from the list
	 * of available monitors when configuration is unloaded
	 * 
	 * @param configurationName
	 * @return : ArrayList<String> - List of counter names removed
	 */
	@Override
	public ArrayList<String> configurationStopped(ConfigId configurationName) {
		try {
			// Returns null when the configuration is not recorded or when removal fails, and a
			// list of names, possibly empty, otherwise.
			if (!configurationMonitors.containsKey(configurationName)) // Already
																		// been
																		// removed,
																		// strange.
				return null;
			ArrayList<String> monitorsStopped = new ArrayList<String>();
			// Each of the configuration's counter names is removed from the shared table. The
			// monitors already running in tasks are not touched here; the returned names let the
			// caller disable them.
			for (String s : configurationMonitors.get(configurationName)
					.keySet()) {
				monitorsStopped.add(s);
				availablePerformanceMonitors.remove(s);
			}
			configurationMonitors.remove(configurationName);
			myLogger.log(Level.INFO, "Configuration stopped for : "
					+ configurationName);
			return monitorsStopped;
		} catch (Exception e) {

			myLogger.log(Level.SEVERE,
					"Exception. Couldn't unload configuration + "
							+ configurationName, e);
			return null;
		}
	}

	/**
	 * Method to add thread monitor for configuration
	 * 
	 * @param id
	 *            - ConfigId
	 * @param monitors
	 *            - LinkedHashMap
	 * @throws IllegalConfigurationException
	 */
	private void addConfigThreadMonitor(ConfigId id,
			LinkedHashMap<String, String[]> monitors)
			throws IllegalConfigurationException {
		// Throws IllegalConfigurationException if the id is unknown, which makes
		// configurationStarted abandon the whole configuration.
		ConfigurableNode configurableNode = (ConfigurableNode) Services
				.getLocalNode();
		Configuration configuration = configurableNode.getConfiguration(id);

		// Display names have the form "collection/config". For example, collection "A" and
		// configuration "B" give the counter "A/B CPU Usage %".
		String counterDisplayName = configuration.getCollectionName() + "/"
				+ id.getConfigName();
		// The ThreadPM method receives the configuration's identification name as its argument,
		// selecting that configuration's threads.
		String[] stringArray = {
				"The CPU usage for the configuration named: " + id,
				"Threads", "cmg.services.performancemonitor.ThreadPM",
				"getConfigurationCPUUsage",
				id.getConfigurationIdentificationName() };
		monitors.put(counterDisplayName + " CPU Usage %", stringArray);
	}

	/**
	 * Method to add configuration counters for configuration
	 * 
	 * @param id
	 *            - ConfigId
	 * @param monitors
	 *            - LinkedHashMap
	 * @throws IllegalConfigurationException
	 */
	private void addConfigCounterMonitors(ConfigId id,
			LinkedHashMap<String, String[]> monitors)
			throws IllegalConfigurationException {
		myLogger.log(Level.INFO,
				"Adding configuration counter for configuration : " + id);

		ConfigurableNode configurableNode = (ConfigurableNode) Services
				.getLocalNode();
		Configuration configuration = configurableNode.getConfiguration(id);
		List<Activity> activites = null;
		// The cast requires the local node to be a ConfigurableNodeImpl.
		activites = ((ConfigurableNodeImpl) configurableNode)
				.getActivities(id);

		// Add activity counters
		for (Activity activ : activites) {
			try {
				// Activity-defined counters are added first; an activity that throws
				// UnsupportedOperationException just adds none, and the other activities are still
				// asked.
				monitors.putAll(activ.getCounterDefinitionForPM());
			} catch (UnsupportedOperationException e) {
				// Do nothing since this operation is not supported by
				// activity/activities in this configuration
			}
		}
		// Add general counters for the configuration
		String category = configuration.getCollectionName() + "/"
				+ id.getConfigName() + " counters";
		// The general counters below are added after the activity counters, so if an activity used
		// one of these names, the general descriptor replaces it.
		String className = "cmg.services.performancemonitor.CounterPM";
		String counterDisplayName = configuration.getCollectionName() + "/"
				+ id.getConfigName();

		// The argument names a counter group for this configuration, "<identification
		// name>.transactions" or ".sessions"; the method chooses created, queued or active counts.
		String[] monitorInfo = { "The number of created transactions.",
				category, className, "countCreated",
				id.getConfigurationIdentificationName() + ".transactions" };
		monitors.put("Transactions: Diff, Created for " + counterDisplayName,
				monitorInfo);
		monitorInfo = new String[] { "The number of transactions in queue.",
				category, className, "countQueue",
				id.getConfigurationIdentificationName() + ".transactions" };
		monitors.put("Transactions: Diff, Outstanding for "
				+ counterDisplayName, monitorInfo);
		monitorInfo = new String[] { "The number of active transactions.",
				category, className, "countActive",
				id.getConfigurationIdentificationName() + ".transactions" };
		monitors.put("Active transactions for " + counterDisplayName,
				monitorInfo);
		monitorInfo = new String[] { "The number of active sessions.",
				category, className, "countActive",
				id.getConfigurationIdentificationName() + ".sessions" };
		monitors.put("Active sessions for " + counterDisplayName, monitorInfo);
		myLogger.log(Level.INFO,
				"Adding configuration counter for configuration : " + category
						+ "...Done");

	}

	/**
	 * True only when the instance has a task and that task reports at least one active monitor.
	 */
	@Override
	public boolean isRunningMonitors(String serverInstanceId) {

		PerformanceMonitorTask pMonitorTask = htMPMonitorsTask
				.get(serverInstanceId);
		if (pMonitorTask != null && pMonitorTask.getNrOfActiveMonitors() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Applies a batch of series changes for one instance and returns the updated series and
	 * reference-count maps. Synchronized, so batches do not interleave with each other or with the
	 * four-argument enableMonitor.
	 */
	@Override
	public synchronized PMInfo startMP(String serverName, String serverInstanceId,
			Hashtable<String, NameToSeriesVO> seriesMap,
			Map<String, Map<String, Integer>> activeMonitorMap,
			long updateFrequency) throws PerformanceMonitorException {
		// A series whose new value equals 0 is to be switched off; any other series is enabled.
		Integer seriesNone = new Integer(0);
		// The caller's map becomes the live count table, so the five-argument overloads below
		// update it in place.
		instanceToActiveMonitorCounts = activeMonitorMap;
		// Loops over a copy of the entries because switched-off series are removed from seriesMap
		// inside the loop.
		for (Map.Entry<String, NameToSeriesVO> entry : new ArrayList<Map.Entry<String, NameToSeriesVO>>(seriesMap.entrySet())) {
			NameToSeriesVO vo = entry.getValue();
			// Each enable adds one reference to the monitor and each disable drops one, so
			// repeating a series in later batches changes the count each time.
			if (vo != null && seriesNone.equals(vo.getNewValue())) {
				disableMonitor(serverName, serverInstanceId, vo.getName());
				seriesMap.remove(entry.getKey());
			} else {
				enableMonitor(serverName, serverInstanceId, vo.getName(),
						vo.getExpression(), updateFrequency);
			}
		}
		// The result wraps the same map objects that were passed in and changed, not copies.
		PMInfo pmi = new PMInfo(seriesMap, instanceToActiveMonitorCounts);
		return pmi;
	}

	/**
	 * Mirror of startMP that releases one reference for each series whose new value is not 0.
	 * Unlike startMP, it removes nothing from seriesMap.
	 */
	@Override
	public synchronized PMInfo stopMP(String serverName, String serverInstanceId,
			Hashtable<String, NameToSeriesVO> seriesMap,
			Map<String, Map<String, Integer>> activeMonitorMap)
			throws PerformanceMonitorException {
		Integer seriesNone = new Integer(0);
		instanceToActiveMonitorCounts = activeMonitorMap;
		// No entries are removed here, so iterating the live entry set is allowed.
		for (Map.Entry<String, NameToSeriesVO> entry : seriesMap.entrySet()) {
			NameToSeriesVO vo = entry.getValue();
			if (vo != null && !seriesNone.equals(vo.getNewValue())) {
				disableMonitor(serverName, serverInstanceId, vo.getName());
			}
		}
		PMInfo pmi = new PMInfo(seriesMap, instanceToActiveMonitorCounts);
		return pmi;
	}

	/**
	 * Reference-counted release. The monitor is actually removed from its task only when this call
	 * releases the last reference.
	 */
	public void disableMonitor(String nodeName, String serverInstanceId,
			String monitorName) {

		Map<String, Integer> startedMonitors = instanceToActiveMonitorCounts
				.get(serverInstanceId);

		// An unknown instance or monitor name means there is no reference to release, so the call
		// does nothing.
		if (startedMonitors == null) {
			return;
		}else {
			Integer nrOfStarted = startedMonitors.get(monitorName);
			if (nrOfStarted == null) {
				return;
			}

			// A count of exactly 1 means this is the last reference, so the monitor is stopped in
			// its task before the entry is dropped.
			if (nrOfStarted.intValue() == 1) {

				disableMonitor(serverInstanceId, monitorName);
			}

			// Example: a count of 3 becomes 2 and the monitor keeps running. A count of 1 (or
			// less) removes the entry.
			if (nrOfStarted.intValue() > 1) {
				startedMonitors.put(monitorName, nrOfStarted - 1);
			} else {
				startedMonitors.remove(monitorName);
			}
			// An instance with no counted monitors is removed, so the next enable for it starts a
			// fresh map.
			if (startedMonitors.isEmpty()) {

				instanceToActiveMonitorCounts.remove(serverInstanceId);
			}
		}
	}

	/**
	 * Reference-counted enable: only the first request for a monitor on an instance calls the
	 * four-argument enableMonitor, and every request adds one to the count.
	 */
	public void enableMonitor(String nodeName, String serverInstanceId,
			String monitorName, String counterExpr, long updateFreq)
			throws PerformanceMonitorException {

		Map<String, Integer> startedMonitors = instanceToActiveMonitorCounts
				.get(serverInstanceId);
		// A per-instance count map is created the first time an instance is seen.
		if (startedMonitors == null) {
			startedMonitors = new HashMap<String, Integer>();
			instanceToActiveMonitorCounts.put(serverInstanceId,
					startedMonitors);
			String theMessage = "Active Performance Monitors on:";
			for (String s : instanceToActiveMonitorCounts.keySet()) {
				theMessage = theMessage + " " + s + ",";
			}
			// Drops the trailing comma after the last instance id; the map is never empty here
			// because the instance was just added.
			theMessage = theMessage.substring(0, theMessage.length() - 1);

		}

		// A missing count is first stored as 0 and treated as 0.
		Integer nrOfStarted = startedMonitors.get(monitorName);
		if (nrOfStarted == null) {
			startedMonitors.put(monitorName, 0);
			nrOfStarted = new Integer(0);
		}

		// Only a count below 1 starts the real monitor; any exception from it propagates before
		// the count is raised.
		if (nrOfStarted.intValue() < 1) {
			enableMonitor(serverInstanceId, monitorName, counterExpr,
					updateFreq);
		}
		Integer previousNrOfStarted = nrOfStarted;
		// The incremented value is stored back: the first request leaves 1 and a second leaves 2
		// without starting a second monitor.
		nrOfStarted++;

		startedMonitors.put(monitorName, nrOfStarted);

	}

	/**
	 * Result holder pairing the series map with the reference-count map; it keeps the references
	 * it is given.
	 */
	public class PMInfo {

		private Hashtable<String, NameToSeriesVO> series;
		private Map<String, Map<String, Integer>> map;

		public PMInfo(Hashtable<String, NameToSeriesVO> series,
				Map<String, Map<String, Integer>> map) {
			super();
			this.map = map;
			this.series = series;
		}

		public Hashtable<String, NameToSeriesVO> getNameToSeriesVO() {
			return series;
		}

		public Map<String, Map<String, Integer>> getActiveCounterMap() {
			return map;
		}

	}
         /**
          * Returns the shared static map itself, so changes made through it are seen by
          * populateNICCounters.
          */
         @Override
        public HashMap<String,NICBandwidthCounter> getHtMPBWCounters()
        {
            return htMPBWCounters;
        }
        /**
         * Ensures the instance has exactly one bandwidth counter; an existing counter is kept as
         * it is.
         */
        @Override
        public void populateNICCounters(String serverInstanceId)
        {
            NICBandwidthCounter nicBWCounter = htMPBWCounters.get(serverInstanceId);
            if(nicBWCounter==null)
            {
                nicBWCounter=new NICBandwidthCounter();
                htMPBWCounters.put(serverInstanceId, nicBWCounter);
            }

        }
}
