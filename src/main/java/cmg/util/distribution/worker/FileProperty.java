/*
 * A mutable holder of file-generation settings, each read and written through a getter and setter
 * pair that checks nothing, so any range or consistency rule between fields lies with the callers.
 * The two directory strings start empty rather than null. Every other field keeps the Java default
 * (null, 0 or false) until its setter is called. Nothing here is synchronised. The event list is
 * kept as the caller's array reference, so the holder and the caller share the same rows.
 */
package cmg.util.distribution.worker;

/**
 * The properties of the file that is being generated: where it is written, how it is named,
 * numbered, encoded (ASCII lines of the event list, or the encoded records) and blocked.
 */
public class FileProperty {

	private String activityName;

	/**
	 * Null until set; its values come from the CompressionType type nested in FileUtils.
	 */
	private FileUtils.CompressionType compressionType;

	private boolean createPathIfNotExists;

	/**
	 * Starts as the empty string, so a read before any setter call yields "" and not null.
	 */
	private String workingDirectory = "";

	/**
	 * Has the same empty default as the working directory.
	 */
	private String temporaryDir = "";

	private String fileNameStructure;

	private int indexStart;

	private int indexEnd;

	/**
	 * Zero until set; no bound is checked here.
	 */
	private int maxRecordPerFile;

	private boolean resetIndexAtStart;

	private String delimeter;

	private boolean asciiEncodingRequired;

	private boolean blockedOutputRequired;

	/**
	 * Zero until set; no bound is checked here.
	 */
	private int blockCapacity;

	private String fillerCharacter;

	/**
	 * Rows of objects, null until set.
	 */
	private Object[][] eventList;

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

	public String getTemporaryDir() {
		return temporaryDir;
	}

	public void setTemporaryDir(String temporaryDir) {
		this.temporaryDir = temporaryDir;
	}

	public String getFileNameStructure() {
		return fileNameStructure;
	}

	public void setFileNameStructure(String fileNameStructure) {
		this.fileNameStructure = fileNameStructure;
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

	public String getDelimeter() {
		return delimeter;
	}

	public void setDelimeter(String delimeter) {
		this.delimeter = delimeter;
	}

	public boolean isAsciiEncodingRequired() {
		return asciiEncodingRequired;
	}

	public void setAsciiEncodingRequired(boolean asciiEncodingRequired) {
		this.asciiEncodingRequired = asciiEncodingRequired;
	}

	public boolean isBlockedOutputRequired() {
		return blockedOutputRequired;
	}

	public void setBlockedOutputRequired(boolean blockedOutputRequired) {
		this.blockedOutputRequired = blockedOutputRequired;
	}

	public int getBlockCapacity() {
		return blockCapacity;
	}

	public void setBlockCapacity(int blockCapacity) {
		this.blockCapacity = blockCapacity;
	}

	public String getFillerCharacter() {
		return fillerCharacter;
	}

	public void setFillerCharacter(String fillerCharacter) {
		this.fillerCharacter = fillerCharacter;
	}

	public Object[][] getEventList() {
		return eventList;
	}

	/**
	 * Stores the reference without copying it, so later edits to the caller's array, or to the one
	 * that getEventList returns, change what this holder gives out.
	 */
	public void setEventList(Object[][] eventList) {
		this.eventList = eventList;
	}
}
