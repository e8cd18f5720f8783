package cmg.util.distribution.counter;

import cmg.util.distribution.worker.FileProperty;

/**
 * The CounterHandlerInterface provides the abstraction to contain all the methods related of creating various counters.  
 *
 */
public interface CounterHandlerInterface
{
	//Counter names:
	static final String CDR_SUCCESSFUL_TRANSMISSION 	= "CDR.successful.transmission" ; 
	/**
	 * These names are shared: DistributorCounterHandler creates counters under them and
	 * DistributorCounterForPM reads them back. Renaming one on only one side breaks the lookup.
	 */
	static final String CDR_WRITTEN_TO_DISK 			= "CDR.written.disk";
	static final String CGF_STATUS 				 	    = "CGF.status";
	static final String CDR_FAILED 				 	    = "CDR.failed";
	static final String FILES_CREATED 					= "files.created";
	static final String FILES_THROUGH_PRIMARY_FTP   	= "files.FTP.primary";
	static final String FILES_THROUGH_SECONDARY_FTP     = "files.FTP.secondary";
	static final String DISK_DISTRIBUTION_SUCCESS       = "files.diskdistribution.success";
	
	/**
	 * This method will create the CDR Failure Counter
	 * @param fileProperty
	 */
	public void initializeCDRFailureCounter(FileProperty fileProperty);
	
	/**
	 * This Method will increase CDR Failure Counter by given argument. 
	 */
	public void increaseCDRFailureCount(int d);
	
	/**
	 * This Method will create a 'files.created' counter. 
	 */
	public void initializeFilesCreatedCounter(FileProperty fileProperty);
	
	/**
	 * This Method will decrease files.created counter. 
	 */
	public void decreaseFilesCreatedCount();
	
	/**
	 * This Method will increase files.created counter. 
	 */
	public void increaseFilesCreatedCount();
	
	/**
	 * This Method will create the primary FTP counter and, if the secondary FTP server is enabled, the secondary FTP counter
	 */
	public void initializeFTPDistributionCounter(String activityName , boolean isSecondaryFTPServerEnabled);
	
	/**
	 * This Method will increase FTPSecondaryCount Counter 
	 */
	public void increaseSecondaryFTPCount();
	
	/**
	 * This Method will increase FTPPrimaryCount Counter 
	 */
	public void increasePrimaryFTPCount();
	
	/**
	 * This Method will increase the diskDistributionSuccessCount counter
	 */
	public void increaseDiskDistributionSuccessCount();
	
	/**
	 * This Method will initialize CDRSuccessfulTransmittedCounter
	 */
	public void initializeCDRSuccessfulTransmittedCounter(String activityName);
	
	/**
	 * This Method will increase the successful transmission count by 1.
	 */
	public void increaseCDRSuccessfulTransmittedCount();
	
	/**
	 * This Method will create CDRSuccessfullyWrittenToDiskCounter
	 */
	public void initializeCDRSuccessfullyWrittenToDiskCounter(String activityName);
	
	/**
	 * This method would increase CDRSuccessfullyWrittenToDiskCounter by given value
	 */
	public void increaseCDRSuccessfullyWrittenToDiskCount(int value);
	
	/**
	 * This method would increase CDRSuccessfullyWrittenToDiskCounter by 1
	 */
	public void increaseCDRSuccessfullyWrittenToDiskCount();
	
	/**
	 * This method would initialize CGFStatusChangedCounter
	 */
	public void initializeCGFStatusChangedCounter(String activityName);
	
	/**
	 * This method would increase CGFStatusChangedCount by 1
	 */
	public void increaseCGFStatusChangedCount();
	
	/**
	 * This method would increase CDRSuccessfulTransmittedCount by given value
	 */
	public void increaseCDRSuccessfulTransmittedCount(int value);
	
}
