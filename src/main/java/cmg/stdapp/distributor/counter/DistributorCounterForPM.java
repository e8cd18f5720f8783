package cmg.stdapp.distributor.counter;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.performancemonitor.PerformanceMonitor;

/**
 * Performance monitor that reads the distributor pegs. setInformation picks which public getter of
 * this class getData calls, and argument names the activity whose counters are read.
 */
public class DistributorCounterForPM extends PerformanceMonitor {

	/*
	 * This is used to return the data of the configured counter method.
	 * Returns -1 if the value could not be obtained.
	 */
	@Override
	public double getData() throws Exception {
		double toReturn = -1;
		try {
			// getData returns -1 on any failure: a null method, an exception from the getter, or a
			// result that does not parse as a double.
			toReturn = Double.parseDouble(method.invoke(this).toString()); 
		}catch (Exception e) {
			//no code needed here
		}
		return toReturn;
	}

	/*
	 * This is called to set the basic parameters
	 * 
	 */
	@Override
	public void setInformation(String name, String method, String arg) {
		this.name = name;
		this.argument = arg;
		errorCode = 0;
		try {
			// getMethod finds only public methods with no parameters, so the configured name must
			// match one of the getters below. If the lookup fails, the error is printed, the error
			// code is set and this.method is left null, so getData returns -1.
			this.method = null;
			this.method = this.getClass().getMethod(method);
		} catch (java.lang.NoSuchMethodException nsme) {
			System.out.println("nsme: " + nsme);
			errorCode = METHOD_ERROR;
		} catch (Exception e) {
			System.out.println(e);
			errorCode = METHOD_ERROR;
		}
	}
	
	/**
	 * This is used to return the count of failed records.
	 * This methods returns the count in double value.
	 * 
	 */
	public double getFailedRecordsCount() {		
		// argument must equal the activity name passed to createCounter in
		// DistributorCounterHandler, because counters are looked up by that name plus the peg key.
		final Counter counter = CounterHandler.getInstance().getCounter(argument,  DistributorCounterHandler.CDR_FAILED);
		return counter.getValue();
	}

	/**
	 * This is used to return the count of created files.
	 * This methods returns the count in double value.
	 * 
	 */
	public double getFileCreatedCount() {		
		final Counter counter = CounterHandler.getInstance().getCounter(argument,  DistributorCounterHandler.FILES_CREATED);
		return counter.getValue();
	}

	/**
	 * This is used to return the count of files which is distributed through primary FTP.
	 * This methods returns the count in double value.
	 * 
	 */
	public double getTransferThroughPFTPCount() {		
		final Counter counter = CounterHandler.getInstance().getCounter(argument,  DistributorCounterHandler.FILES_THROUGH_PRIMARY_FTP);
		return counter.getValue();
	}

	/**
	 * This is used to return the count of files which is distributed through secondary FTP.
	 * This methods returns the count in double value.
	 * 
	 */
	public double getTransferThroughSecFTPCount() {		
		final Counter counter = CounterHandler.getInstance().getCounter(argument,  DistributorCounterHandler.FILES_THROUGH_SECONDARY_FTP);
		return counter.getValue();
	}

	/**
	 * This is used to return the count of files which is distributed 
	 * through disk to next activity.
	 * This methods returns the count in double value.
	 * 
	 */
	public double getDiskDistributionSuccessCount() {		
		final Counter counter = CounterHandler.getInstance().getCounter(argument,  DistributorCounterHandler.DISK_DISTRIBUTION_SUCCESS);
		return counter.getValue();
	}

}
