package cmg.util.distribution.counter;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.util.distribution.worker.FileProperty;

/**
 * The DistributorCounterHandler is an implementation of the CounterHandlerInterface which is providing the creation and increasing
 *  values for various CMG Counters used by Distributor BE.
 *
 */
public class DistributorCounterHandler implements CounterHandlerInterface {

	private Counter cdrFailureCounter;
	private Counter filesCreatedCounter;
	private Counter primaryFTPCounter;
	private Counter secondaryFTPCounter;
	private Counter diskDistributionSuccessCounter;
	
	/**
	 * This method will create CDR Failure Counter
	 */
	@Override
	public void initializeCDRFailureCounter(FileProperty fileProperty)
	{	
		// The definition is the text after the last '/' plus "..". For example, "x/y/Dist1" gives
		// "Dist1..". A name without '/' is used whole, because lastIndexOf returns -1.
		String counterDefinition = fileProperty.getActivityName().substring(fileProperty.getActivityName().lastIndexOf("/")+1, fileProperty.getActivityName().length()) +".." ;

		// Must run before increaseCDRFailureCount, which dereferences this field.
		cdrFailureCounter = CounterHandler.getInstance().createCounter(fileProperty.getActivityName() ,CounterHandlerInterface.CDR_FAILED,
					4, ValueType.PEG, counterDefinition );
		
	}
	
	/**
	 * This method will increase CDR Failure Counter by given argument. 
	 */
	@Override
	public void increaseCDRFailureCount(int i){
		cdrFailureCounter.incValue(i);
	}
	
	/**
	 * This method will create a 'files.created' counter. 
	 */
	@Override
	public void initializeFilesCreatedCounter(FileProperty fileProperty){
		
		String counterDefinition = fileProperty.getActivityName().substring(fileProperty.getActivityName().lastIndexOf("/")+1, fileProperty.getActivityName().length()) +".." ;	
		// Must run before the increase or decrease calls, which dereference this field.
		filesCreatedCounter = CounterHandler.getInstance().createCounter(fileProperty.getActivityName() , CounterHandlerInterface.FILES_CREATED,
				4, ValueType.PEG, counterDefinition);
		
	}
	
	/**
	 * This method will decrease 'FilesCreatedCounter' Counter. 
	 */
	@Override
	public void decreaseFilesCreatedCount(){
		// The count can move down as well as up.
		filesCreatedCounter.dec();
	}
	
	/**
	 * This method will increase 'Files Created Counter' Counter. 
	 */
	@Override
	public void increaseFilesCreatedCount(){
		filesCreatedCounter.inc();
	}
	
	/**
	 * This method will create the 'Files Transferred Using Primary FTP Counter' Counter and, if the alternate FTP is enabled,
	 * the 'Files Transferred Using Secondary FTP Counter' Counter. 
	 */
	@Override
	public void initializeFTPDistributionCounter(String activityName , boolean isAlternateFTPEnabled ){	

		// Same definition rule as the other counters: the text after the last '/' plus "..".
		String counterDefinition = activityName.substring(activityName.lastIndexOf("/")+1, activityName.length()) +".." ;
		primaryFTPCounter = CounterHandler.getInstance().createCounter(activityName , CounterHandlerInterface.FILES_THROUGH_PRIMARY_FTP , 
				4, ValueType.PEG , counterDefinition );
		
		// The secondary counter exists only when alternate FTP is enabled.
		// increaseSecondaryFTPCount relies on that.
		if(isAlternateFTPEnabled)
			secondaryFTPCounter = CounterHandler.getInstance().createCounter(activityName , CounterHandlerInterface.FILES_THROUGH_SECONDARY_FTP,
					4, ValueType.PEG, counterDefinition);
	}
	
	/**
	 * This method will increase 'Files Transferred Using Secondary FTP Counter' Counter. 
	 */
	@Override
	public void increaseSecondaryFTPCount(){
		secondaryFTPCounter.inc();
	}
	
	/**
	 * This method will increase 'Files Transferred Using Primary FTP Counter' Counter. 
	 */	
	@Override
	public void increasePrimaryFTPCount(){
		primaryFTPCounter.inc();
	}
	
	/**
	 * This method will increase 'Disk Distribution Success Count Counter' Counter. 
	 */
	@Override
	public void increaseDiskDistributionSuccessCount(){
		diskDistributionSuccessCounter.inc();
	}
	
	@Override
	public void initializeCDRSuccessfulTransmittedCounter(String activityName) {
		
	}

	@Override
	public void increaseCDRSuccessfulTransmittedCount() {
		
	}

	@Override
	public void initializeCDRSuccessfullyWrittenToDiskCounter(String activityName) {
		
	}

	@Override
	public void increaseCDRSuccessfullyWrittenToDiskCount(int value) {
		
	}

	@Override
	public void initializeCGFStatusChangedCounter(String activityName) {
		
	}

	@Override
	public void increaseCGFStatusChangedCount() {
		
	}

	@Override
	public void increaseCDRSuccessfulTransmittedCount(int value) {
		
	}

	@Override
	public void increaseCDRSuccessfullyWrittenToDiskCount() {
		
	}
}
