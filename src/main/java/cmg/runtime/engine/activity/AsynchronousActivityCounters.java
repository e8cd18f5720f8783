/*
 * Bundles the meters and counters an asynchronous activity reports: each one is created once in
 * the constructor from the given counter handler, and each method forwards one measurement to one
 * of them. setOutstandingTransactions replaces a level value; the other methods add a time or
 * increment a peg count.
 */
package cmg.runtime.engine.activity;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

class AsynchronousActivityCounters {

	private final MeterStatisticsHolder processingTime;
	private final MeterStatisticsHolder externalTime;
	private final Counter outstandingCounter;
	
	private Counter suspendedCounter;
	private Counter resumedCounter;	
	
	public AsynchronousActivityCounters(CounterHandler counterHandler, BaseSystem sys, ConfigId configId, String counterPrefixName) {

		// Both meters use the same config id and prefix, so they appear side by side as "Activity
		// Time" and "External Time".
		processingTime = counterHandler.getMeter(configId, counterPrefixName, "Activity Time");
		externalTime = counterHandler.getMeter(configId, counterPrefixName, "External Time");

		// For a system "sys" of type "T" this gives "sys.outstanding" with definition
		// "T.sys.outstanding"; LEVEL because the value is set, not incremented.
		final String outstandingCounterName = new StringBuilder().append(sys.getName()).append('.').append("outstanding").toString();
    	final String outstandingCounterDefinition = sys.getType().getName() + '.' + outstandingCounterName;
    	outstandingCounter = counterHandler.createCounter( configId, outstandingCounterName, ValueType.LEVEL, outstandingCounterDefinition );
    	
    	
		// Definitions here include the system name twice over, for example "T.sys.suspended" for
		// counter "sys.suspended".
		String suspendedCounterName = new StringBuilder().append(sys.getName()).append('.').append("suspended").toString();
		String suspendedCounterDefinition = new StringBuilder().append(sys.getType().getName()).append(".").append(sys.getName())
				.append('.').append("suspended").toString();
		suspendedCounter = counterHandler.createCounter( configId, suspendedCounterName, ValueType.PEG, suspendedCounterDefinition);
		String resumedCounterName = new StringBuilder().append(sys.getName()).append('.').append("resumed").toString();
		String resumedCounterDefinition = new StringBuilder().append(sys.getType().getName()).append(".").append(sys.getName()).append('.').append("resumed").toString();
		resumedCounter = counterHandler.createCounter( configId, resumedCounterName, ValueType.PEG, resumedCounterDefinition);    	
    	
	}

	public void addExternalTime(long time) {
		externalTime.addTime(time);
	}

	public void addProcessingTime(long time) {
		processingTime.addTime(time);
	}

	/**
	 * Replaces the previous value; callers pass the current total, not a delta.
	 */
	public void setOutstandingTransactions(long value) {
		outstandingCounter.setValue(value);
	}

	public void transactionSuspended() {
		suspendedCounter.inc();		
	}
	public void transactionResumed() {
		resumedCounter.inc();		
	}	
}
