/*
 * Accepts transaction log records up to a quota. When a source or an expression is set, a record
 * also needs a trace that passes through that source activity, and an event after it that meets a
 * "name operator value" expression. initializeExpression parses the expression string once into
 * name, operator and value, and isLoggable counts each accepted record, turning the filter off
 * when the quota is reached. The filter starts disabled, so setFilterEnabled(true) must be called
 * before any record passes; count only ever grows here.
 */
package cmg.logging.filters;

import cmg.logging.records.TransactionRecord;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.TraceEntry;
import cmg.runtime.engine.transaction.Transaction;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.List;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class TransactionLogFilter implements Filter {

	private int maxTransaction;

	private String logLevel;

	private String source;

	private String expression;

	private boolean isFilterEnabled = false;

	private int count = 0;

	private String expressionName;

	private String expressionValue;

	private String expressionOperator;

	public TransactionLogFilter(int maxTrans, String level, String source, String expression) {
		// -1 selects the default quota of 10; any other value, including 0, is used as given.
		if (maxTrans == -1) {
			this.maxTransaction = 10;
		} else {
			this.maxTransaction = maxTrans;
		}

		logLevel = level;
		this.source = source;
		this.expression = expression;

		// logLevel must be assigned first, because any level other than "FINER" clears the
		// expression.
		initializeExpression();

	}

	@Override
	public synchronized boolean isLoggable(LogRecord record) {

		if (!isFilterEnabled) {
			return false;
		}
		MasterTransaction masterTransaction = ((TransactionRecord) record).getMTransaction();

		// Catches a quota already spent or lowered below the count by setMaxTransaction; for
		// example, a max of 0 rejects the first record and disables the filter.
		if (count + 1 > maxTransaction) {
			isFilterEnabled = false;
			return false;
		}

		//if no source,expression mentioned then commit every transaction. 
		if (!(source == null || source.equals("")) || !(expression == null || expression.equals(""))) {

			List<Transaction> transactions = masterTransaction.getTransactions();

			for (Transaction transaction : transactions) {
				List<TraceEntry> traceEntries = transaction.getTrace();

				// Starting at 1 pairs the owner of entry i - 1 with the event of entry i, so the
				// last entry's owner is never tested as a source and a one-entry trace matches
				// nothing.
				for (int i = 1; i < traceEntries.size(); i++) {
					//get the source entry from trace
					String currentActivity = traceEntries.get(i - 1).getOwner().getName().substring(
					      traceEntries.get(i - 1).getOwner().getName().indexOf("/") + 1);
					// Strips the name through its first two slashes, e.g. "a/b/c/d" becomes "c/d";
					// a name with no slash stays whole, since indexOf gives -1 and the substring
					// starts at 0.
					currentActivity = currentActivity.substring(currentActivity.indexOf("/") + 1);
					// With no source, every activity is a source match.
					if (source == null || source.equals("") || currentActivity.equals(source)) {
						//if we have a source match but no expression, commit the transaction
						if (expression == null || expression.equals("")) {
							count++;
							if (count == maxTransaction) {
								isFilterEnabled = false;
							}
							return true;
						} else {
							//perform expression match
							MapEvent mapEvent = traceEntries.get(i).getEvent();
							if (mapEvent != null && isMapEventLoggable(mapEvent)) {
								count++;
								if (count == maxTransaction) {
									isFilterEnabled = false;
								}
								return true;
							}
							// A source match whose next event fails the expression ends the scan
							// of this transaction; later transactions are still checked.
							break;
						}
					}
				}
			}
		} else {
			count++;
			if (count == maxTransaction) {
				isFilterEnabled = false;
			}
			return true;
		}

		return false;
	}

	private boolean isMapEventLoggable(MapEvent event) {

		Object parameterValue = event.get(expressionName);

		if (parameterValue == null) {
			return false;
		}

		// Values are compared as text via "" + parameterValue, so Integer 5 equals "5".
		if (expressionOperator.equals("!=")) {
			if (expressionValue.equals("" + parameterValue)) {
				return false;
			}
		} else if (expressionOperator.equals("==")) {
			if (!expressionValue.equals("" + parameterValue)) {
				return false;
			}

		} else if (expressionOperator.equals(">")) {
			//if parameterValue < expressionValue, do not commit
			if (compare(expressionValue, parameterValue)) {
				// For ">" a value must neither compare below the limit nor equal it as text, e.g.
				// "count>5" accepts Integer 7 but rejects 5 and 3.
				return false;
			}
			//and equals not acceptable
			if (expressionValue.equals("" + parameterValue)) {
				return false;
			}
		} else if (expressionOperator.equals("<")) {
			// Any operator string not handled above falls through and accepts.
			if (!compare(expressionValue, parameterValue)) {
				return false;
			}
		}

		return true;
	}

	public int getMaxTransaction() {
		return maxTransaction;
	}

	public void setMaxTransaction(int maxTransaction) {
		this.maxTransaction = maxTransaction;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
		initializeExpression();
	}

	/**
	 * Returns true when the event value is below the filter value. Number wrappers parse the
	 * filter text with the matching parser, which throws NumberFormatException on text such as
	 * "5.5" against an Integer. Other types compare toString lexicographically, so "10" counts as
	 * below "9".
	 */
	public boolean compare(String paramFilterValue, Object mapEventValue) {
		boolean value;
		if (mapEventValue instanceof Integer) {
			value = ((Integer) mapEventValue) < Integer.parseInt(paramFilterValue);
		} else if (mapEventValue instanceof Float) {
			value = ((Float) mapEventValue) < Float.parseFloat(paramFilterValue);
		} else if (mapEventValue instanceof Double) {
			value = ((Double) mapEventValue) < Double.parseDouble(paramFilterValue);
		} else if (mapEventValue instanceof Long) {
			value = ((Long) mapEventValue) < Long.parseLong(paramFilterValue);
		} else {
			value = mapEventValue.toString().compareTo(paramFilterValue) < 0;
		}
		return value;
	}

	public boolean isFilterEnabled() {
		return isFilterEnabled;
	}

	public void setFilterEnabled(boolean isFilterEnabled) {
		this.isFilterEnabled = isFilterEnabled;
	}

	private void initializeExpression() {
		//expression filter has scope only when log level is FINER.
		if (!logLevel.equals("FINER")) {
			expression = "";
		}

		if (!(expression == null || expression.equals(""))) {
			int gtIndex = expression.indexOf(">");
			// A missing operator maps to Integer.MAX_VALUE, so the Math.min steps pick the
			// earliest operator that is present.
			gtIndex = (-1 == gtIndex) ? Integer.MAX_VALUE : gtIndex;
			int ltIndex = expression.indexOf("<");
			ltIndex = (-1 == ltIndex) ? Integer.MAX_VALUE : ltIndex;
			int eqIndex = expression.indexOf("==");
			eqIndex = (-1 == eqIndex) ? Integer.MAX_VALUE : eqIndex;
			int neqIndex = expression.indexOf("!=");
			neqIndex = (-1 == neqIndex) ? Integer.MAX_VALUE : neqIndex;

			int min1 = Math.min(gtIndex, ltIndex);
			int min2 = Math.min(eqIndex, neqIndex);
			int min = Math.min(min1, min2);

			//if index == MAX (i.e., operator not found) or index == 0 then return
			if (min == Integer.MAX_VALUE || 0 == min) {
				// When there is no operator, or it sits at position 0 with no name before it, the
				// name, operator and value fields keep their previous values.
				return;
			}

			String operator = null;

			if (min == gtIndex) {
				operator = ">";
			} else if (min == ltIndex) {
				operator = "<";
			} else if (min == eqIndex) {
				operator = "==";
			} else if (min == neqIndex) {
				operator = "!=";
			}
			String[] keyValuePair;
			// Example: "cause!=5" yields name "cause", operator "!=" and value "5".
			keyValuePair = expression.split(operator);
			expressionName = keyValuePair[0].trim();
			expressionOperator = operator;
			expressionValue = keyValuePair[1].trim();
		}
	}
}
