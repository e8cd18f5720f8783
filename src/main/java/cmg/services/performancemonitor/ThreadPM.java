/*
 * Measures CPU usage as a percentage for one named thread, for groups of threads matched by
 * configuration name, for all other threads, or for the whole process, and also counts live
 * threads. It reads these values through the JVM management beans. setInformation must run first:
 * it fetches the beans, checks that per-thread CPU timing works, and resolves the getter that
 * getData later calls by reflection. Each usage getter finds the CPU time used since the previous
 * sample held in this instance, divides it by the elapsed uptime scaled by the processor count,
 * and saves the new sample. Peaks and running sums sit in static fields shared by all instances
 * and are read through the static accessors.
 */
package cmg.services.performancemonitor;

import cmg.services.ConfigurableNode;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

public class ThreadPM extends PerformanceMonitor {
	private ThreadMXBean threadMXBean;
	private RuntimeMXBean runtimeMXBean;
	private long numProcessors;
	/**
	 * Last CPU time in nanoseconds and uptime in milliseconds. Every usage getter on this instance
	 * reads and overwrites this one pair, and an uptime of zero means no earlier sample exists.
	 */
	private long previousCPUTime = 0L;
	private long previousUpTime = 0L;
	
	/**
	 * Starts below any real reading, so the first getTotalCPUUsage result replaces it.
	 */
	private static double peakCPUUsage = -1.0;
	/**
	 * Holds a running sum of readings, not an average; getAverageCPUUsage divides it by
	 * nrOfCPUUsageReads.
	 */
	private static double averageCPUUsage = 0.0;
	private static long nrOfCPUUsageReads = 0;
	
	/**
	 * Keyed by the configuration string passed to getConfigurationCPUUsage; the average map holds
	 * sums that are divided by the matching read count.
	 */
	private static HashMap<String, Double> peakConfigCPUUSage = new HashMap<String, Double>();
	private static HashMap<String, Double> averageConfigCPUUSage = new HashMap<String, Double>();
	private static HashMap<String, Integer> nrOfConfigThreadReads = new HashMap<String, Integer>();
	
	private static long peakNrOfThreads = 0;
	/**
	 * Holds a running sum of thread counts; getAverageNrOfThreads divides it by nrOfThreadReads.
	 */
	private static long averageNrOfThreads = 0;
	private static long nrOfThreadReads = 0;

	/**
	 * Method getThreadCPUUsage.
	 * 
	 * @param threadName
	 *            String
	 * 
	 * @return double
	 */
	public double getThreadCPUUsage(String threadName) {
		// errorCode 1 comes from setInformation when per-thread CPU time is unsupported or cannot
		// be enabled.
		if (errorCode == 1)
			return 0.0;

		long currentCpuTime = 0L;
		long currentUpTime = runtimeMXBean.getUptime();

		// getThreadInfo gives null for threads that ended after getAllThreadIds returned, hence
		// the null check.
		for (ThreadInfo ti : threadMXBean.getThreadInfo(threadMXBean
				.getAllThreadIds())) {

			if (ti != null) {
				// Substring match; only the first matching thread counts, and with no match the
				// CPU time stays 0.
				if (ti.getThreadName().contains(threadName)) {
					currentCpuTime = threadMXBean.getThreadCpuTime(ti
							.getThreadId());
					break;
				}
			}
		}

		// Now calculate the percentage cpu usage
		long deltaCpuTime = currentCpuTime - previousCPUTime;
		long deltaUptime = currentUpTime - previousUpTime;
		// Nanoseconds divided by milliseconds times 10000 gives a percentage per processor:
		// 500,000,000 ns over 1000 ms on 2 processors is 5e8 / 2e7 = 25. The result is capped at
		// 99 and floored at 0.
		double usage = Math.min(99F, deltaCpuTime
				/ (deltaUptime * 10000F * numProcessors));
		usage = Math.max(usage, 0);

		// With no earlier sample the delta spans the whole uptime, so the first call reports 0.
		if (previousUpTime == 0) {
			usage = 0;
		}

		previousCPUTime = currentCpuTime;
		previousUpTime = currentUpTime;

		return usage;
	}

	/**
	 * Method getConfigurationCPUUsage.
	 * 
	 * @param configuration
	 *            String
	 * 
	 * @return double
	 */
	public double getConfigurationCPUUsage(String configuration) {
		if (errorCode == 1)
			return 0.0;

		long currentCpuTime = 0L;
		long currentUpTime = runtimeMXBean.getUptime();

		for (ThreadInfo ti : threadMXBean.getThreadInfo(threadMXBean
				.getAllThreadIds())) {

			if (ti != null) {
				// Unlike getThreadCPUUsage, every thread whose name contains the string adds its
				// CPU time.
				if (ti.getThreadName().contains(configuration)) {
					currentCpuTime += threadMXBean.getThreadCpuTime(ti
							.getThreadId());
				}
			}
		}

		// Now calculate the percentage cpu usage
		long deltaCpuTime = currentCpuTime - previousCPUTime;
		long deltaUptime = currentUpTime - previousUpTime;
		double usage = Math.min(99F, deltaCpuTime
				/ (deltaUptime * 10000F * numProcessors));
		usage = Math.max(usage, 0);

		if (previousUpTime == 0) {
			usage = 0;
		}

		previousCPUTime = currentCpuTime;
		previousUpTime = currentUpTime;
		
		// A configuration seen for the first time gets zeroed peak, sum and count entries, so the
		// get calls below find values.
		if(!peakConfigCPUUSage.containsKey(configuration)) {
			peakConfigCPUUSage.put(configuration, 0.0);
			averageConfigCPUUSage.put(configuration, 0.0);
			nrOfConfigThreadReads.put(configuration, 0);
		}
		if(peakConfigCPUUSage.get(configuration) < usage)
			peakConfigCPUUSage.put(configuration, usage);
		averageConfigCPUUSage.put(configuration, averageConfigCPUUSage.get(configuration) + usage);
		nrOfConfigThreadReads.put(configuration, nrOfConfigThreadReads.get(configuration) + 1);

		return usage;
	}

	/**
	 * Method getNonConfigurationCPUUsage.
	 * 
	 * @return double
	 */
	public double getNonConfigurationCPUUsage() {
		if (errorCode == 1)
			return 0.0;
		
		// Display names of the local node's configurations; any thread whose name contains one of
		// them is left out of the sum.
		ArrayList<String> configurations = new ArrayList<String>();
		Node n = Services.getLocalNode();
		Configuration[] ca = ((ConfigurableNode) n).getConfigurations();
		for (Configuration c : ca)
			configurations.add(c.getDisplayName());

		long currentCpuTime = 0L;
		long currentUpTime = runtimeMXBean.getUptime();

		boolean aConfigurationThread = false;

		for (ThreadInfo ti : threadMXBean.getThreadInfo(threadMXBean
				.getAllThreadIds())) {

			if (ti != null) {
				aConfigurationThread = false;

				for (String s : configurations)
					if (ti.getThreadName().contains(s)) {
						aConfigurationThread = true;
						break;
					}
				if (!aConfigurationThread)
					currentCpuTime += threadMXBean.getThreadCpuTime(ti
							.getThreadId());
			}
		}

		// getThreadCpuTime returns -1 for a thread that is no longer alive or when timing is
		// disabled. A negative sum returns -1 before the saved sample changes.
		if (currentCpuTime < 0)
			return -1;

		// Now calculate the percentage cpu usage
		long deltaCpuTime = currentCpuTime - previousCPUTime;
		long deltaUptime = currentUpTime - previousUpTime;
		double usage = Math.min(99F, deltaCpuTime
				/ (deltaUptime * 10000F * numProcessors));
		usage = Math.max(usage, 0);

		if (previousUpTime == 0) {
			usage = 0;
		}

		previousCPUTime = currentCpuTime;
		previousUpTime = currentUpTime;

		return usage;
	}

	/**
	 * Method getTotalCPUUsage.
	 * 
	 * @return double
	 */
	public double getTotalCPUUsage() {
		if (errorCode == 1)
			return 0.0;

		// The com.sun interface adds getProcessCpuTime, the CPU time of the whole process in
		// nanoseconds.
		OperatingSystemMXBean osbean = (OperatingSystemMXBean) ManagementFactory
				.getOperatingSystemMXBean();

		long currentCpuTime = osbean.getProcessCpuTime();
		long currentUpTime = runtimeMXBean.getUptime();

		// Now calculate the percentage cpu usage
		BigDecimal deltaCpuTime = BigDecimal.valueOf(currentCpuTime
				- previousCPUTime);
		BigDecimal deltaUptime = BigDecimal.valueOf(currentUpTime
				- previousUpTime);
		// Same scale as the float formula, but the result is not clamped to the 0–99 range.
		BigDecimal totalDeltaUptime = deltaUptime.multiply(
				BigDecimal.valueOf(numProcessors))
				.multiply(BigDecimal.valueOf(10000L));

		// Round the result to 15 decimal places
		BigDecimal calcUsage = deltaCpuTime.divide(totalDeltaUptime, 15,
				RoundingMode.HALF_UP);

		double usage = calcUsage.doubleValue();

		if (previousUpTime == 0) {
			usage = 0;
		}

		previousCPUTime = currentCpuTime;
		previousUpTime = currentUpTime;
		
		// Only this getter feeds the static peak and average for total CPU usage.
		if(peakCPUUsage < usage)
			peakCPUUsage = usage;
		
		averageCPUUsage += usage;
		nrOfCPUUsageReads ++;

		return usage;
	}

	/**
	 * Method getTotalCPUUsage2.
	 * 
	 * @return double
	 */
	public double getTotalCPUUsage2() {
		if (errorCode == 1)
			return 0.0;

		long currentCpuTime = 0L;
		long currentUpTime = runtimeMXBean.getUptime();

		for (ThreadInfo ti : threadMXBean.getThreadInfo(threadMXBean
				.getAllThreadIds())) {

			if (ti != null) {
				currentCpuTime += threadMXBean.getThreadCpuTime(ti
						.getThreadId());
			}
		}

		// Now calculate the percentage cpu usage
		long deltaCpuTime = currentCpuTime - previousCPUTime;
		long deltaUptime = currentUpTime - previousUpTime;
		double usage = Math.min(99F, deltaCpuTime
				/ (deltaUptime * 10000F * numProcessors));
		usage = Math.max(usage, 0);

		if (previousUpTime == 0) {
			usage = 0;
		}

		previousCPUTime = currentCpuTime;
		previousUpTime = currentUpTime;

		return usage;
	}
	
	/**
	 * Not gated by errorCode. The peak follows the JVM's own peak thread count, and the current
	 * count is added to the running sum.
	 */
	public double getNrOfThreads() {
			if(peakNrOfThreads < threadMXBean.getPeakThreadCount())
				peakNrOfThreads = threadMXBean.getPeakThreadCount();
			averageNrOfThreads += threadMXBean.getThreadCount();
			nrOfThreadReads ++;
			return threadMXBean.getThreadCount();
	}

	/**
	 * Method getData.
	 * 
	 * @return double
	 */
	@Override
	public double getData() {
		double toReturn = 0.0;
		try {
			// An empty argument selects the no-argument getter, which matches the lookup in
			// setInformation.
			if (argument.compareTo("") == 0)
				toReturn = Double.parseDouble(method.invoke(this).toString());
			else
				toReturn = Double.parseDouble(method.invoke(this, argument)
						.toString());
		} catch (Exception e) {
			// Any failure, including an exception from the invoked getter, leaves the result at
			// 0.0 and sets errorCode 3.
			errorCode = 3;
		}
		return toReturn;
	}

	/**
	 * Method setInformation.
	 * 
	 * @param name
	 *            String
	 * @param m
	 *            String
	 * @param arg
	 *            String
	 * @see cmg.services.performancemonitor.PerformanceMonitor#setInformation(String,
	 *      String, String)
	 */
	@Override
	public void setInformation(String name, String m, String arg) {
		this.name = name;
		argument = arg;
		errorCode = 0;

		// Every getter uses these beans, so this call must come before getData.
		threadMXBean = ManagementFactory.getThreadMXBean();
		runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		numProcessors = ManagementFactory
				.getOperatingSystemMXBean().getAvailableProcessors();

		// Timing that is supported but off is switched on; if enabling fails, the usage getters
		// return 0.0.
		if (!threadMXBean.isThreadCpuTimeSupported()) {
			errorCode = 1;
		} else if (!threadMXBean.isThreadCpuTimeEnabled()) {
			try {
				threadMXBean.setThreadCpuTimeEnabled(true);
			} catch (Exception e) {
				errorCode = 1;
			}
		}

		try {
			// Resolves a public method by name, taking one String parameter when an argument is
			// given.
			if (arg.compareTo("") == 0)
				method = this.getClass().getMethod(m);
			else
				method = this.getClass().getMethod(m, String.class);
		} catch (NoSuchMethodException nsme) {
			errorCode = 3;
		} catch (Exception e) {
			errorCode = 3;
		}
	}

	public static double getPeakCPUUsage() {
		return peakCPUUsage;
	}

	public static double getAverageCPUUsage() {
		// -1.0 marks that no total-usage reading has been taken yet.
		if(nrOfCPUUsageReads == 0)
			return -1.0;
		return averageCPUUsage / nrOfCPUUsageReads;
	}

	public static HashMap<String, Double> getPeakConfigCPUUSage() {
		return peakConfigCPUUSage;
	}

	public static HashMap<String, Double> getAverageConfigCPUUSage() {
		HashMap<String, Double> averages = new HashMap<String, Double>();
		for (String s : averageConfigCPUUSage.keySet()) {
			// -0.1 marks a configuration with no recorded reads.
			if (nrOfConfigThreadReads.get(s) == 0)
				averages.put(s, -0.1);
			else
				averages.put(s, averageConfigCPUUSage.get(s)
						/ nrOfConfigThreadReads.get(s));
		}
		return averages;
	}
	
	public static long getAverageNrOfThreads() {
		if(nrOfThreadReads == 0)
			return 0;
		// Integer division truncates, so sums of 7 and 2 reads give 3.
		return averageNrOfThreads/nrOfThreadReads;
	}
	
	public static long getPeakNrOfThreads() {
		return peakNrOfThreads;
	}

	/**
	 * Drops the sum, count and peak for the configuration, so a later reading starts it again from
	 * zero.
	 */
	public static void removeConfigStatistics(String config) {
		if (averageConfigCPUUSage.containsKey(config)) {
			averageConfigCPUUSage.remove(config);
			nrOfConfigThreadReads.remove(config);
		}

		if (peakConfigCPUUSage.containsKey(config)) {
			peakConfigCPUUSage.remove(config);
		}

	}
}
