/*
 * Decides whether each log record is logged by taking the master transaction from the record and
 * passing it, with the stored settings, trace collection name, count and logger, to
 * TraceRecord.getLoggingState. The record must be a TransactionRecord or the cast throws
 * ClassCastException. Every value is fixed at construction except the stop flag, which callers
 * change through its setter; the filter decision reads neither that flag nor the trace id.
 */
package cmg.logging.filters;

import cmg.logging.records.TransactionRecord;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.TraceRecord;

import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class TraceFilter implements Filter {
	private final FilterSettings settings;
	private final String traceCollectionName;
	private final Logger configurableNodeLogger;
	private final int count;
	private final int traceId;
	private boolean isStopped;

	public TraceFilter(FilterSettings settings, String traceColName, int traceId, int count, Logger configurableNodeLogger) {
		this.settings = settings;
		this.traceCollectionName = traceColName;
		this.configurableNodeLogger = configurableNodeLogger;
		this.traceId = traceId;
		this.count = count;
		// A new filter starts stopped; only setIsStopped changes that.
		this.isStopped = true;
	}

	public Logger getConfigurableNodeLogger() {
		return configurableNodeLogger;
	}

	public FilterSettings getFilterSettings() {
		return settings;
	}

	public String getTraceCollectionName() {
		return traceCollectionName;
	}

	public int getCount() {
		return count;
	}

	public int getTraceId() {
		return traceId;
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		return filter(record);
	}

	public boolean isStopped() {
		return isStopped;
	}

	public void setIsStopped(boolean isStopped) {
		this.isStopped = isStopped;
	}

	private boolean filter(LogRecord record) {
		MasterTransaction masterTransaction = ((TransactionRecord) record).getMTransaction();
		return TraceRecord.getLoggingState(masterTransaction, settings, traceCollectionName, count, configurableNodeLogger);
	}
}
