/*
 * Mutable settings holder with no logic: each getter returns what its setter last stored. Until
 * set, object fields are null and both flags false, so neither kind of distribution is on by
 * default.
 */
package cmg.stdapp.cdrdistributor.worker;

import cmg.stdapp.cdrdistributor.worker.helper.FileUtils;

/**
 * What the file distributor does with the files of the working directory: deliver them over FTP,
 * move them to the disk distribution directory, or both.
 */
public class DistributorProperty {

	private FileUtils.CompressionType compressionType;

	private String directoryPath;

	private String diskDistributionDirPath;

	/**
	 * The two flags are independent; with both true the files are delivered over FTP and also
	 * moved to the disk distribution directory.
	 */
	private boolean diskDistributionRequired;

	private boolean ftpDistributionRequired;

	/**
	 * Held by reference as the caller passed it; nothing here ties its presence to the FTP flag.
	 */
	private FTPWorker ftpWorker;

	private String filePattern;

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

	public String getDiskDistributionDirPath() {
		return diskDistributionDirPath;
	}

	public void setDiskDistributionDirPath(String diskDistributionDirPath) {
		this.diskDistributionDirPath = diskDistributionDirPath;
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

	public String getFilePattern() {
		return filePattern;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}
}
