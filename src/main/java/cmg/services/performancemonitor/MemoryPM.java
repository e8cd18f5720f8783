/*
 * Samples JVM heap, non-heap and memory pool usage through the platform memory MXBeans, and host
 * physical memory through the com.sun.management OS bean, returning megabytes or percent.
 * setInformation looks up one public getter by name through reflection. getData then invokes that
 * getter and parses its result as a double, so a getter may return either double or long. The
 * heap, non-heap and used physical memory getters also update static peak and running-sum totals
 * that every instance shares, and the static peak and average accessors read those totals back.
 */
package cmg.services.performancemonitor;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.util.List;

public class MemoryPM extends PerformanceMonitor {

	/**
	 * Bytes per megabyte; 52,428,800 bytes divided by this gives 50.0.
	 */
	private static final long MB_DIVIDER = 1024 * 1024; 

	/**
	 * Peaks and sums are held in bytes and shared by all instances, so every monitor reading heap
	 * usage adds to the same average.
	 */
	private static double peakHeapUsage = 0.0,
				   		  peakNonHeapUsage = 0.0,
				   		  peakPhysicalMemoryUsage = 0.0,
				   		  averageHeapUsage = 0.0,
				   		  averageNonHeapUsage = 0.0,
				   		  averagePhysicalMemoryUsage = 0.0;
	private static long nrOfHeapReads = 0,
				    	nrOfNonHeapReads = 0,
				    	nrOfPhysicalMemReads = 0;
	/**
	 * Assigned in setInformation and used by every getter, so setInformation must run first; the
	 * cast sits outside the try, so a ClassCastException from it reaches the caller.
	 */
	private OperatingSystemMXBean OsMxBean;
	private MemoryMXBean membean;

	/**
	 * Name fragments matched against memory pool names in getHeapPoolUsage.
	 */
	public static final String SURVIVOR_SPACE = "Survivor Space",
							   TENURED_GEN = "Tenured Gen",
							   EDEN_SPACE = "Eden Space",
							   CMS_OLD_GEN = "CMS Old Gen";

	@Override
	public void setInformation(String name, String methodName, String args) {
		this.name = name;
		this.argument = args;
		errorCode = NO_ERROR;
		method = null;
		OsMxBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		membean = ManagementFactory.getMemoryMXBean();
		try {
			// An empty args selects a no-argument getter, otherwise one taking a single String;
			// any lookup failure, null args included, leaves method null and sets METHOD_ERROR.
			if(args.isEmpty())
				method = getClass().getMethod(methodName);
			else
				method = getClass().getMethod(methodName, String.class);
		}
		catch (NoSuchMethodException nsme) {
			errorCode = METHOD_ERROR;
		}
		catch (Exception e) {
			errorCode = METHOD_ERROR;
		}
	}

	@Override
	public double getData() {
		double toReturn = 0d;
		try {
			// Going through toString lets long getters such as getTotalPhysicalMemory work too;
			// any failure, including a null method, yields 0.0 with METHOD_ERROR.
			if(argument.isEmpty())
				toReturn = Double.parseDouble(method.invoke(this).toString());
			else
				toReturn = Double.parseDouble(method.invoke(this, this.argument).toString());
		}catch (Exception e) {
			errorCode = METHOD_ERROR;
		}
		return toReturn;
	}

	public double getHeapUsage() {
		double used = (double) membean.getHeapMemoryUsage().getUsed();

		// The sum and peak stay in bytes; only the returned value is converted to megabytes.
		averageHeapUsage += used;
		++nrOfHeapReads;
		if(used > peakHeapUsage)
			peakHeapUsage = used;

		used = used / (double) MB_DIVIDER;
		return used;
	}

	public double getHeapUsagePercent() {
		// Divides by committed, not max: 256 MB used of 512 MB committed gives 50.0.
		double ratio = ((double) membean.getHeapMemoryUsage().getUsed()/ (double) membean.getHeapMemoryUsage().getCommitted());
		return ratio*100d;
	}

	public double getNonHeapUsage() {
		double used = (double) membean.getNonHeapMemoryUsage().getUsed();

		averageNonHeapUsage += used;
		++nrOfNonHeapReads;
		if(used > peakNonHeapUsage)
			peakNonHeapUsage = used;

		used = used / (double) MB_DIVIDER;
		return used;
	}

	public double getNonHeapUsagePercent() {
		double ratio = ((double) membean.getNonHeapMemoryUsage().getUsed()	/ (double) membean.getNonHeapMemoryUsage().getCommitted());
		return ratio*100d;
	}

	public double getHeapPoolUsage(String pool) {
		List<MemoryPoolMXBean> memPoolMXBean = ManagementFactory.getMemoryPoolMXBeans();
		double memTotalUsage = 0;
		for (MemoryPoolMXBean mpBean : memPoolMXBean) {
	          // The first pool whose name contains the argument wins. A Tenured Gen request also
	          // accepts a pool named CMS Old Gen, ignoring case. With no match the result stays 0.
	          if (mpBean.getName().contains(pool)) {
	        	  memTotalUsage = mpBean.getUsage().getUsed();
	        	  break;
	          }  else if ( pool.equalsIgnoreCase(TENURED_GEN)
	        		  	   && mpBean.getName().equalsIgnoreCase(CMS_OLD_GEN))     {
	        	  memTotalUsage = mpBean.getUsage().getUsed();
	        	  break;
	          }
		}
		memTotalUsage	=	memTotalUsage/(double)MB_DIVIDER;
		return memTotalUsage;
	}

	public double getFreePhysicalMemory() {
		double free = ((double) OsMxBean.getFreePhysicalMemorySize());
		return free / (double) MB_DIVIDER;
	}

	public long getUsedPhysicalMemory() {
		long used = OsMxBean.getTotalPhysicalMemorySize() - OsMxBean.getFreePhysicalMemorySize();

		averagePhysicalMemoryUsage += (double) used;
		++nrOfPhysicalMemReads;
		if((double)used > peakPhysicalMemoryUsage)
			peakPhysicalMemoryUsage = used;

		// Long division truncates: 3,670,016 bytes returns 3, not 3.5.
		return used / MB_DIVIDER;
	}

	public double getUsedPhysicalMemoryPercent() {
		double ratio = (double) (OsMxBean.getTotalPhysicalMemorySize() - OsMxBean.getFreePhysicalMemorySize()) / (double) OsMxBean.getTotalPhysicalMemorySize();
		return ratio*100d;
	}

	public long getTotalPhysicalMemory() {
		long total = OsMxBean.getTotalPhysicalMemorySize();
		return total / MB_DIVIDER;
	}

	public static long getPeakHeapUsage() {
		return (long) peakHeapUsage / MB_DIVIDER;
	}

	public static long getPeakNonHeapUsage() {
		return (long) peakNonHeapUsage / MB_DIVIDER;
	}

	public static long getPeakPhysicalMemoryUsage() {
		return (long) peakPhysicalMemoryUsage / MB_DIVIDER;
	}

	public static long getAverageHeapUsage() {
		if(nrOfHeapReads == 0)
			return 0;
		// The mean is taken in bytes before converting: reads of 100 MB and 200 MB give 150, and
		// no reads gives 0.
		return (long) (averageHeapUsage / (double) nrOfHeapReads) / MB_DIVIDER;
	}

	public static long getAveregeNonHeapUsage() {
		if(nrOfNonHeapReads == 0)
			return 0;
		return (long) (averageNonHeapUsage / (double) nrOfNonHeapReads) / MB_DIVIDER;
	}

	public static long getAveragePhysicalMemoryUsage() {
		if(nrOfPhysicalMemReads == 0)
			return 0;
		return (long) (averagePhysicalMemoryUsage / (double) nrOfPhysicalMemReads) / MB_DIVIDER;
	}
}
