package cmg.stdapp.gtp.gtpprime.backend.counter;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.util.distribution.counter.CounterHandlerInterface;
import cmg.util.distribution.worker.FileProperty;

/**
 * This class is responsible for incrementing, initializing counter.
 */
 
public class GTPPBackEndCounterHandler implements CounterHandlerInterface {
	
	
	/**
	 * Each counter is null until its initialize method runs, and its increase methods need that to
	 * have happened first.
	 */
	private Counter cdrSuccessfulTransmittedCounter;
	private Counter cdrWrittenCounter;
	private Counter cgfStatusCounter;
	
	/**
	 * This is used to initialize counter for cdrs successfully transmitted.
	 * 
	 * @param activityName
	 */
	@Override
	public void initializeCDRSuccessfulTransmittedCounter(String activityName) {
		// The definition is the last path segment plus "..": "x/y/Act" gives "Act..". A name
		// without "/" is used whole, because lastIndexOf returns -1.
		String counterDefinition=activityName.substring(activityName.lastIndexOf("/")+1,activityName.length())+"..";
		// The counter name must match the one GTPPBackendCounterForPM reads for the same activity.
		cdrSuccessfulTransmittedCounter=CounterHandler.getInstance().createCounter(activityName,"CDR.successful.transmission",4,ValueType.PEG,counterDefinition);
	}
	
	/**
	 * This is used to increment the counter 
	 * for cdrs successfully transmitted once.
	 */
	@Override
	public void increaseCDRSuccessfulTransmittedCount() {
		cdrSuccessfulTransmittedCounter.inc();
	}
	
	/**
	 * Not used for this backend.
	 */
	@Override
	public void initializeCDRFailureCounter(FileProperty fileProperty) {
		//do nothing.
	}
	
	/**
	 * Not used for this backend.
	 */
	@Override
	public void increaseCDRFailureCount(int increaseBy) {
		//do nothing
	}

	/**
	 * This is used to initialize counter for cdrs successfully written to disk.
	 * 
	 * @param activityName
	 */
	@Override
	public void initializeCDRSuccessfullyWrittenToDiskCounter(String activityName) {
		String counterDefinition=activityName.substring(activityName.lastIndexOf("/")+1,activityName.length())+"..";
		// The name "CDR.written.disk" must match the name read by GTPPBackendCounterForPM.
		cdrWrittenCounter=CounterHandler.getInstance().createCounter(activityName,"CDR.written.disk",4,ValueType.PEG,counterDefinition);
	}
	
	/**
	 * This is used to increment the counter 
	 * for cdrs successfully written to Disk once.
	 */
	@Override
	public void increaseCDRSuccessfullyWrittenToDiskCount() {
		cdrWrittenCounter.inc();
	}
	
	/**
	 * Not used for this backend.
	 */
	@Override
	public void initializeFilesCreatedCounter(FileProperty fileProperty) {
		//do nothing
	}
	
	/**
	 * Not used for this backend.
	 */
	@Override
	public void decreaseFilesCreatedCount() {
		//do nothing.
	}

	/**
	 * Not used for this backend.
	 */
	@Override
	public void increaseFilesCreatedCount() {
		//do nothing.
	}

	/**
	 * Not used for this backend.
	 * 
	 * @param activityName
	 * @param isAlternateFTPEnabled
	 */
	@Override
	public void initializeFTPDistributionCounter(String activityName, boolean isAlternateFTPEnabled) {
		//do nothing.
	}
	
	/**
	 * Not used for this backend.
	 */
	@Override
	public void increaseSecondaryFTPCount() {
		//do nothing.
	}
	
	/**
	 * Not used for this backend.
	 */
	@Override
	public void increasePrimaryFTPCount() {
		//do nothing.
	}
	
	/**
	 * Not used for this backend.
	 */
	@Override
	public void increaseDiskDistributionSuccessCount() {
		//do nothing.
	}

	@Override
	public void increaseCDRSuccessfulTransmittedCount(int count) {
		// Adds count in one step instead of calling inc() count times.
		cdrSuccessfulTransmittedCounter.incValue(count);
	}

	@Override
	public void increaseCDRSuccessfullyWrittenToDiskCount(int count) {
		cdrWrittenCounter.incValue(count);
	}

	/**
	 * This is used to initialize counter for CGF status changes.
	 * 
	 * @param activityName
	 */
	@Override
	public void initializeCGFStatusChangedCounter(String activityName) {
		String counterDefinition = activityName.substring(activityName.lastIndexOf("/")+1,activityName.length())+"..";
		// The name "CGF.status" must match the name read by GTPPBackendCounterForPM.
		cgfStatusCounter = CounterHandler.getInstance().createCounter(activityName,"CGF.status",4,ValueType.PEG,counterDefinition);
	}

	@Override
	public void increaseCGFStatusChangedCount() {
		// The CGF manager calls this once per real status transition.
		cgfStatusCounter.inc();
	}
	
}
