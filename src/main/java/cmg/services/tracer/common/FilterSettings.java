package cmg.services.tracer.common;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A trace filter: which transactions of a configuration on a server the tracer stores. A
 * transaction is stored when its total time lies in [timeGreaterThan, timeLessThan) and it passes
 * the activities, requests and parameter conditions, or the trace level.
 * <p>
 * Each row of the parameter table is {"Source Equals" or "Destination Equals", activity, parameter
 * name, operator, value}. The operators are PRESENT, ABSENT, =, !=, &gt; and &lt;; the rows of one
 * activity and parameter make one ParameterFilter.
 */
public class FilterSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Separator of the activities and requests when they are stored as one text. */
	public static final String LIST_SEPARATOR = ";:#";

	private final String filterName;
	private final String serverName;
	private final ConfigRevId configName;
	private final int maxNumberOfTransactionsPerConfig;
	private final int traceColRefreshRate;
	private final HashSet<String> activitiesList;
	private final HashSet<String> requestList;
	private final Vector<String[]> paramsTable;
	private final int timeGreaterThan;
	private final int timeLessThan;
	private final int valueOfNthTransaction;
	private final String traceLevel;
	private final HashMap<String, HashMap<String, ParameterFilter>> sourceProcessingMap =
			new HashMap<String, HashMap<String, ParameterFilter>>();
	private final HashMap<String, HashMap<String, ParameterFilter>> destProcessingMap =
			new HashMap<String, HashMap<String, ParameterFilter>>();
	private int serverId;

	public FilterSettings(String filterName, String serverName, ConfigRevId configName,
			int maxNumberOfTransactionsPerConfig, int traceColRefreshRate, HashSet<String> activitiesList,
			HashSet<String> requestList, Vector<String[]> paramsTable, int timeGreaterThan, int timeLessThan,
			int valueOfNthTransaction, String traceLevel) {
		this.filterName = filterName;
		this.serverName = serverName;
		this.configName = configName;
		this.maxNumberOfTransactionsPerConfig = maxNumberOfTransactionsPerConfig;
		this.traceColRefreshRate = traceColRefreshRate;
		this.activitiesList = activitiesList;
		this.requestList = requestList;
		this.paramsTable = paramsTable;
		this.timeGreaterThan = timeGreaterThan;
		this.timeLessThan = timeLessThan;
		this.valueOfNthTransaction = valueOfNthTransaction;
		this.traceLevel = traceLevel;
		if (paramsTable != null) {
			for (String[] row : paramsTable) {
				if (row[0] == null) {
					continue;
				}
				HashMap<String, HashMap<String, ParameterFilter>> byActivity =
						row[0].startsWith("Source") ? sourceProcessingMap : destProcessingMap;
				HashMap<String, ParameterFilter> byParameter = byActivity.get(row[1]);
				if (byParameter == null) {
					byParameter = new HashMap<String, ParameterFilter>();
					byActivity.put(row[1], byParameter);
				}
				ParameterFilter filter = byParameter.get(row[2]);
				if (filter == null) {
					filter = new ParameterFilter();
					byParameter.put(row[2], filter);
				}
				filter.add(row[3], row[4]);
			}
		}
	}

	public String getFilter_name() {
		return filterName;
	}

	public String getServerName() {
		return serverName;
	}

	public ConfigRevId getConfigName() {
		return configName;
	}

	public int getMaxNumberOfTransactionsPerConfig() {
		return maxNumberOfTransactionsPerConfig;
	}

	public int getTraceColRefreshRate() {
		return traceColRefreshRate;
	}

	public HashSet<String> getActivitiesList() {
		return activitiesList;
	}

	public HashSet<String> getRequestList() {
		return requestList;
	}

	public String getActivitiesAsString() {
		return join(activitiesList);
	}

	public String getRequestsAsString() {
		return join(requestList);
	}

	public Vector<String[]> getParamsTable() {
		return paramsTable;
	}

	/**
	 * @return the parameter filters of the events that an activity sends, by activity and parameter
	 */
	public HashMap<String, HashMap<String, ParameterFilter>> getSourceProcessingMap() {
		return sourceProcessingMap;
	}

	/**
	 * @return the parameter filters of the events that an activity receives, by activity and
	 *         parameter
	 */
	public HashMap<String, HashMap<String, ParameterFilter>> getDestProcessingMap() {
		return destProcessingMap;
	}

	public int getTimeGreaterThan() {
		return timeGreaterThan;
	}

	public int getTimeLessThan() {
		return timeLessThan;
	}

	public int getValueOfNthTransaction() {
		return valueOfNthTransaction;
	}

	/**
	 * @return "All" or "Interfaces"
	 */
	public String getTraceLevel() {
		return traceLevel;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	private static String join(Set<String> list) {
		StringBuilder text = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				if (text.length() > 0) {
					text.append(LIST_SEPARATOR);
				}
				text.append(item);
			}
		}
		return text.toString();
	}

	/**
	 * The conditions on one parameter of a map event. The state is PRESENCE, ABSENCE, EQUALTO,
	 * NONE (both PRESENCE and ABSENCE asked: nothing passes) or VALUES (only the not-equal,
	 * greater-than and less-than bounds apply).
	 */
	public static class ParameterFilter implements Serializable {

		private static final long serialVersionUID = 1L;

		public static final int VALUES = 0;
		public static final int PRESENCE = 1;
		public static final int ABSENCE = 2;
		public static final int EQUALTO = 3;
		public static final int NONE = 7;

		private int state = VALUES;
		private String valueEquals;
		private final Set<String> valueNotEquals = new HashSet<String>();
		private String valueGreaterThan;
		private String valueLessThan;

		void add(String operator, String value) {
			if ("PRESENT".equals(operator)) {
				state = state == ABSENCE ? NONE : PRESENCE;
			} else if ("ABSENT".equals(operator)) {
				state = state == PRESENCE ? NONE : ABSENCE;
			} else if ("=".equals(operator)) {
				state = EQUALTO;
				valueEquals = value;
			} else if ("!=".equals(operator)) {
				valueNotEquals.add(value);
			} else if (">".equals(operator)) {
				valueGreaterThan = value;
			} else if ("<".equals(operator)) {
				valueLessThan = value;
			}
		}

		public int getState() {
			return state;
		}

		public String getValueEquals() {
			return valueEquals;
		}

		public Set<String> getValueNotEquals() {
			return valueNotEquals;
		}

		public String getValueGreaterThan() {
			return valueGreaterThan;
		}

		public String getValueLessThan() {
			return valueLessThan;
		}

		/**
		 * @return true when the value is less than the bound: as numbers when both are numbers,
		 *         else as texts
		 */
		public boolean compare(String bound, Object value) {
			String text = String.valueOf(value);
			try {
				return new BigDecimal(text).compareTo(new BigDecimal(bound)) < 0;
			} catch (NumberFormatException e) {
				return text.compareTo(bound) < 0;
			}
		}
	}
}
