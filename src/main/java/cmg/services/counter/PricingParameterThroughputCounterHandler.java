/*
 * Loads the throughput counter formulas and their license keys once from an ini file into static
 * maps, which PricingParameterCounterHandler then reads.
 */
package cmg.services.counter;

import com.ericsson.cm.common.util.IniFile;

import java.util.HashMap;

/**
 *
 * This class get the PricingParameterThroughput Counter details
 */
public class PricingParameterThroughputCounterHandler {

	private static String counterName=null;
	private static String counterDefinition=null;
	private static String licKey=null;
	private static HashMap<String, String> throughPutCounterLicense=null;
	private static HashMap<String, String> throughPutCounterDefinition=null;
	private static String[] throughPutCounters=null ;

	
	/**
     * get the throughput counter names keyed by license key
     */

	public static HashMap<String, String> getThroughPutCounterLicense() {

		// Both getters return null until setValues has run.
		return throughPutCounterLicense;
	}
	
	/**
     * get the throughput counter definitions from the ini file
     */
	public static HashMap<String, String> getThroughPutCounterDefinition() {
		
		return throughPutCounterDefinition;
	}

	/**
     * set the throughput counter attributes
     */

	public static void setValues(IniFile iniFile) {
		
		// Loads only on the first call. Each entry that getVariables returns for
		// PRICINGPARAMETERTHROUGHPUTCOUNTERS supplies its Description as the formula and its
		// lkeyser as the license key.
		if ((throughPutCounterDefinition == null) && (throughPutCounterLicense==null)) {
			throughPutCounterDefinition = new HashMap<String, String>();
			throughPutCounterLicense = new HashMap<String, String>();
			throughPutCounters = iniFile.getVariables("PRICINGPARAMETERTHROUGHPUTCOUNTERS");
			int length=throughPutCounters.length;

			for (int i=0;i<length;i++) {
				
				counterName = throughPutCounters[i];
				counterDefinition = iniFile.getValue(throughPutCounters[i], "Description");
				licKey = iniFile.getValue(throughPutCounters[i], "lkeyser");
				// When two counters share a license key, only the later counter name is kept.
				throughPutCounterLicense.put(licKey, counterName);
				throughPutCounterDefinition.put(counterName,counterDefinition);
			}
		}
	}

}
