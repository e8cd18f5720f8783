package cmg.stdapp.distributor.counter;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.stdapp.distributor.worker.DistributorProperty;
import cmg.stdapp.distributor.worker.FileProperty;

/*
 * This class is used to define and handle all the pegs for the distributor activity.
 */
public class DistributorCounterHandler {	
	private Counter cdrFailureCounter;
	/**
	 * These keys are also read back by DistributorCounterForPM, so renaming one changes both where
	 * the peg is created and where it is read.
	 */
	public static final String CDR_FAILED = "CDR.failed";
	public static final String FILES_CREATED = "files.created";
	public static final String FILES_THROUGH_PRIMARY_FTP = "files.FTP.primary";
	public static final String FILES_THROUGH_SECONDARY_FTP = "files.FTP.secondary";
	public static final String DISK_DISTRIBUTION_SUCCESS = "files.diskdistribution.success";	
	private Counter filesCreatedCounter;
	private Counter primaryFTPCounter;
	private Counter secondaryFTPCounter;
	private Counter diskDistributionSuccessCounter;
	
	/*
	 * This method initializes the count of failed records peg.
	 * 
	 */
	public void initializeCDRFailureCounter(FileProperty fileProperty) {
		// counterDefinition is the last "/" segment of the activity name, e.g. "flow/dist1" gives
		// "dist1". With no "/", lastIndexOf returns -1 and the whole name is used. A null activity
		// name throws here.
		String counterDefinition = fileProperty.getActivityName().substring(fileProperty.getActivityName().lastIndexOf("/") + 1, fileProperty.getActivityName().length());
		cdrFailureCounter = CounterHandler.getInstance().createCounter(fileProperty.getActivityName(),
			CDR_FAILED, 4, ValueType.PEG, counterDefinition);
	}

	/*
	 * This method increases the count of failed records peg by the given amount.
	 * 
	 */
	public void increaseCDRFailureCount(int increaseBy) {
		// Each increase or decrease method needs its initialize method to have run first.
		// Otherwise the counter field is null and the call throws NullPointerException.
		cdrFailureCounter.incValue(increaseBy);
	}

	/*
	 * This method initializes files created peg.
	 * 
	 */
	public void initializeFilesCreatedCounter(FileProperty fileProperty) {
		String counterDefinition = fileProperty.getActivityName().substring(fileProperty.getActivityName().lastIndexOf("/") + 1, fileProperty.getActivityName().length());
		filesCreatedCounter = CounterHandler.getInstance().createCounter(fileProperty.getActivityName(),
			FILES_CREATED, 4, ValueType.PEG, counterDefinition);									
	}

	/*
	 *  This is used to decrease the count of created files.
	 */
	public void decreaseFilesCreatedCount() {
		filesCreatedCounter.dec();		
	}

	/*
	 *  This is used to increase the count of created file.
	 */
	public void increaseFilesCreatedCount() {
		filesCreatedCounter.inc();		
	}
	
	/*
	 * This method initializes files distributed through primary FTP peg,
	 * and the secondary FTP peg if alternate FTP is enabled.
	 * 
	 */
	public void initializeFTPDistributionCounter(String activityName, boolean isAlternateFTPEnabled) {
		String counterDefinition = activityName.substring(activityName.lastIndexOf("/") + 1, activityName.length());
		primaryFTPCounter = CounterHandler.getInstance().createCounter(activityName,
			FILES_THROUGH_PRIMARY_FTP, 4, ValueType.PEG, counterDefinition);									

		// The secondary peg is created only when alternate FTP is enabled, so
		// increaseSecondaryFTPCount is valid only in that case.
		if(isAlternateFTPEnabled) {
			secondaryFTPCounter = CounterHandler.getInstance().createCounter(activityName,
				FILES_THROUGH_SECONDARY_FTP, 4, ValueType.PEG, counterDefinition);									
		}
	}

	/*
	 *  This is used to increase the count of file which is distributed through secondary FTP.
	 */
	public void increaseSecondaryFTPCount() {
		secondaryFTPCounter.inc();		
	}

	/*
	 *  This is used to increase the count of file which is distributed through primary FTP.
	 */
	public void increasePrimaryFTPCount() {
		primaryFTPCounter.inc();		
	}

	/*
	 * This method initializes files distributed to disk peg.
	 * 
	 */
	public void initializeDiskDistributionCounter(DistributorProperty property) {
		String counterDefinition = property.getActivityName().substring(property.getActivityName().lastIndexOf("/") + 1, property.getActivityName().length());
		diskDistributionSuccessCounter = CounterHandler.getInstance().createCounter(property.getActivityName(),
			DISK_DISTRIBUTION_SUCCESS, 4, ValueType.PEG, counterDefinition);									
		}
	
	/*
	 *  This is used to increase the count of file which is distributed through disk to next activity.
	 */
	public void increaseDiskDistributionSuccessCount() {
		diskDistributionSuccessCounter.inc();	
	}

}
