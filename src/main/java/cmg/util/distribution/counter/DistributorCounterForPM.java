package cmg.util.distribution.counter;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.performancemonitor.PerformanceMonitor;

/**
 * The DistributorCounterForPM serves as the class used to monitor performance monitor events for various counters. 
 *
 */
public class DistributorCounterForPM extends PerformanceMonitor {

	/*
	 * (non-Javadoc)
	 * @see cmg.services.performancemonitor.PerformanceMonitor#getData()
	 */
	@Override
	public double getData() throws Exception {
		// -1 is returned whenever the reflective call or the parse fails, because every exception
		// is swallowed here.
		double toReturn = -1;

		try {
			// The named method is called on this object with no arguments, and its result is
			// parsed as a double through its string form.
			toReturn = Double.parseDouble(method.invoke(this).toString());
		} catch (Exception e) {	}
		return toReturn;
	}

	/*
	 * (non-Javadoc)
	 * @see cmg.services.performancemonitor.PerformanceMonitor#setInformation(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void setInformation(String name, String method, String arg) {
		this.name = name;
		this.argument = arg;
		this.errorCode = 0;
		try {
			// The lookup finds only public no-argument methods, such as the getters below. A
			// failed lookup is only printed, so a later getData falls back to -1 whenever the
			// invoke throws.
			this.method = this.getClass().getMethod(method);
		} catch (NoSuchMethodException nsme) {
			System.out.println("nsme: " + nsme);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Gets the value of the Failure Counter
	 */
	public double getFailedRecordsCount(){
		// Each getter looks up its counter by the activity name held in argument plus the name
		// constant. The pair must match what DistributorCounterHandler passed to createCounter.
		Counter counter = CounterHandler.getInstance().getCounter(argument, CounterHandlerInterface.CDR_FAILED );
		return counter.getValue();
	}

	/**
	 * Gets the value of the Files Created Counter
	 */
	public double getFileCreatedCount(){
		Counter counter = CounterHandler.getInstance().getCounter(argument, CounterHandlerInterface.FILES_CREATED );
		return counter.getValue();
	}

	
	/**
	 * Gets the value of the Transfer through primary file transfer protocol counter
	 */
	public double getTransferThroughPFTPCount(){
		Counter counter = CounterHandler.getInstance().getCounter(argument, CounterHandlerInterface.FILES_THROUGH_PRIMARY_FTP );
		return counter.getValue();
	}
	
	/**
	 * Gets the value of the Transfer through secondary file transfer protocol counter
	 */
	public double getTransferThroughSecFTPCount(){
		Counter counter = CounterHandler.getInstance().getCounter(argument, CounterHandlerInterface.FILES_THROUGH_SECONDARY_FTP );
		return counter.getValue();
	}
	
	/**
	 * Gets the current value of the getDiskDistributionSuccessCount counter of the distributor
	 */
	public double getDiskDistributionSuccessCount(){
		Counter counter = CounterHandler.getInstance().getCounter(argument, CounterHandlerInterface.DISK_DISTRIBUTION_SUCCESS );
		return counter.getValue();
	}

}
