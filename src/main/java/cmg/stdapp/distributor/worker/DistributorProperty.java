/*
 * Mutable holder of one distributor activity's settings, filled in through setters and read
 * through getters. It applies no checks or defaults, so unset fields stay null, zero or false.
 */
package cmg.stdapp.distributor.worker;

import cmg.stdapp.distributor.worker.helper.FileUtils;

/**
 * Property object for Distributor
 * 
 */
public class DistributorProperty {
	private String directoryPath;
	private String diskDistributionDirPath;
	private boolean diskDistributionRequired;
	private boolean ftpDistributionRequired;
	private FileUtils.CompressionType compressionType;
	/**
	 * Holds a reference only; this object neither creates nor closes the worker.
	 */
	private FTPWorker ftpWorker;
	private String filePattern;
	private int retryInterval;
	private int retries;
	private boolean isStandaloneFTP;
	/**
	 * DistributorCounterHandler.initializeDiskDistributionCounter reads this: the whole name keys
	 * the counter and the part after the last slash becomes its definition, e.g. a/b/dist gives
	 * dist, while a name with no slash is used whole.
	 */
	private String activityName;
	
	public int getRetryInterval() {
		return retryInterval;
	}
	
	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}
	
	public int getRetries() {
		return retries;
	}
	
	public void setRetries(int retries) {
		this.retries = retries;
	}
	
	public String getFilePattern() {
		return filePattern;
	}
	
	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	public String getDiskDistributionDirPath() {
		return diskDistributionDirPath;
	}

	public void setDiskDistributionDirPath(String diskDistributionDirPath) {
		this.diskDistributionDirPath = diskDistributionDirPath;
	}

	public FileUtils.CompressionType getCompressionType() {
		return compressionType;
	}

	public void setCompressionType(FileUtils.CompressionType compressionType) {
		this.compressionType = compressionType;
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

	public boolean isDiskDistributionRequired() {
		return diskDistributionRequired;
	}

	public void setDiskDistributionRequired(boolean diskDistributionRequired) {
		this.diskDistributionRequired = diskDistributionRequired;
	}

	public boolean isFtpDistributionRequired() {
		return ftpDistributionRequired;
	}

	public void setFtpDistributionRequired(boolean ftpDistributionRequired) {
		this.ftpDistributionRequired = ftpDistributionRequired;
	}

	public FTPWorker getFtpWorker() {
		return ftpWorker;
	}

	public void setFtpWorker(FTPWorker ftpWorker) {
		this.ftpWorker = ftpWorker;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public boolean isStandaloneFTP() {
		return isStandaloneFTP;
	}

	public void setStandaloneFTP(boolean isStandaloneFTP) {
		this.isStandaloneFTP = isStandaloneFTP;
	}	

}
