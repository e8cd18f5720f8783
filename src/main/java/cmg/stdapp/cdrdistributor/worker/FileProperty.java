/*
 * Mutable settings holder with no logic: each getter returns what its setter last stored. Every
 * field keeps the Java default (null, false or 0) until set, except workingDirectory, which is
 * initialized to an empty string and so is never null unless a caller sets null.
 */
package cmg.stdapp.cdrdistributor.worker;

import cmg.stdapp.cdrdistributor.worker.helper.FileUtils;

/**
 * The properties of the CDR files that are being generated: where, named by which pattern, how
 * many records each, the index that numbers them and how they are compressed.
 */
public class FileProperty {

	private String activityName;

	private FileUtils.CompressionType compressionType;

	private boolean createPathIfNotExists;

	private String workingDirectory = "";

	private String filePattern;

	/**
	 * indexStart and indexEnd are stored as given; nothing here checks that the start lies below
	 * the end or that either is non-negative.
	 */
	private int indexStart;

	private int indexEnd;

	/**
	 * Stays 0 until set.
	 */
	private int maxRecordPerFile;

	private boolean resetIndexAtStart;

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public FileUtils.CompressionType getCompressionType() {
		return compressionType;
	}

	public void setCompressionType(FileUtils.CompressionType compressionType) {
		this.compressionType = compressionType;
	}

	/**
	 * This getter is named like the field rather than with an is prefix, unlike the one for
	 * resetIndexAtStart.
	 */
	public boolean createPathIfNotExists() {
		return createPathIfNotExists;
	}

	public void setCreatePathIfNotExists(boolean createPathIfNotExists) {
		this.createPathIfNotExists = createPathIfNotExists;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	public int getIndexStart() {
		return indexStart;
	}

	public void setIndexStart(int indexStart) {
		this.indexStart = indexStart;
	}

	public int getIndexEnd() {
		return indexEnd;
	}

	public void setIndexEnd(int indexEnd) {
		this.indexEnd = indexEnd;
	}

	public int getMaxRecordPerFile() {
		return maxRecordPerFile;
	}

	public void setMaxRecordPerFile(int maxRecordPerFile) {
		this.maxRecordPerFile = maxRecordPerFile;
	}

	public boolean isResetIndexAtStart() {
		return resetIndexAtStart;
	}

	public void setResetIndexAtStart(boolean resetIndexAtStart) {
		this.resetIndexAtStart = resetIndexAtStart;
	}
}
