/*
 * Collects named lists of string values in a map and turns them into an array of Parlay service
 * properties, with one entry per distinct name. Callers add entries with addProperty and read them
 * all back with getParlayValues. Each addition is logged only when FINER logging is enabled.
 */
package cmg.protocols.parlay;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.fw.TpServiceProperty;

public class FrameworkProperties {
	private HashMap<String, String[]> map = new HashMap<String, String[]>();
	private static final String LOGGER_NAMESPACE = "module.Communication.Parlay";
	private Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

	public FrameworkProperties() {
	}

	public void addProperty(String name, String[] values) {
		if (myLogger.isLoggable(Level.FINER) && values != null) {
			String output = "[";
			if(values.length > 0) {
				output += values[0];
			}
			for(int i = 1;i < values.length;i++) {
				output += "," + values[i];
			}
			output += "]";
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Property called " + name + " is added with the values: " + output);	
			}	
		}		
		// A repeated name replaces the earlier values. Null values are stored but are not logged.
		map.put(name, values);
	}

	public TpServiceProperty[] getParlayValues() {
		TpServiceProperty[] tpServiceProperty = new TpServiceProperty[map.size()];
		for (int i = 0; i < tpServiceProperty.length; i++) {
			tpServiceProperty[i] = new TpServiceProperty();
		}
		String key;
		// Entries come out in HashMap iteration order, so the array order need not match the order
		// of the addProperty calls.
		Iterator<String> iter = map.keySet().iterator();
		int j = 0;
		while (iter.hasNext()) {
			key = iter.next();
			tpServiceProperty[j].ServicePropertyName = key;
			tpServiceProperty[j].ServicePropertyValueList = map.get(key);
			j++;
		}
		return tpServiceProperty;
	}
}
