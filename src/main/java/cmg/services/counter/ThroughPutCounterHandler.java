package cmg.services.counter;

import com.ericsson.cm.common.util.IniFile;

import java.util.HashMap;

/**
 * Holds the throughput counters that the throughput licences are measured by, as read from
 * the throughput counter INI file: the subject THROUGHPUTCOUNTERS names the counters, and each
 * counter's subject gives its definition (Description) and its licence key (lkeyser).
 */
public class ThroughPutCounterHandler {

	private static HashMap<String, String> throughPutCounterLicense = null;
	private static HashMap<String, String> throughPutCounterDefinition = null;

	/**
	 * @return the counter names by licence key
	 */
	public static HashMap<String, String> getThroughPutCounterLicense() {
		return throughPutCounterLicense;
	}

	/**
	 * @return the counter definitions by counter name
	 */
	public static HashMap<String, String> getThroughPutCounterDefinition() {
		return throughPutCounterDefinition;
	}

	/**
	 * Reads the counters, the first time only.
	 */
	public static synchronized void setValues(IniFile iniFile) {
		if ((throughPutCounterDefinition == null) && (throughPutCounterLicense == null)) {
			final HashMap<String, String> definitions = new HashMap<String, String>();
			final HashMap<String, String> licenses = new HashMap<String, String>();
			for (String counterName : iniFile.getVariables("THROUGHPUTCOUNTERS")) {
				licenses.put(iniFile.getValue(counterName, "lkeyser"), counterName);
				definitions.put(counterName, iniFile.getValue(counterName, "Description"));
			}
			throughPutCounterDefinition = definitions;
			throughPutCounterLicense = licenses;
		}
	}
}
