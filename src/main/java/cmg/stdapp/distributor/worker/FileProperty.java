/*
 * Holds the settings for generated files as a plain mutable bean: each field has one getter and
 * one setter that read or replace it directly, with no validation, copying or cross-field checks.
 * Until a setter is called, the two directory fields read as empty strings, the booleans as false,
 * the numbers as 0 and the other references as null. Nothing here synchronises access, so values
 * written on one thread and read on another depend on the caller for visibility.
 */
package cmg.stdapp.distributor.worker;

import cmg.stdapp.distributor.worker.helper.FileUtils;

/**
 * The properties of the file that is being generated.
 */
public class FileProperty {

    /**
     * Stays false until setResetIndexAtStart is called.
     */
    private boolean resetIndexAtStart;

    /**
     * indexStart and indexEnd are stored independently; nothing here requires indexStart to be at
     * most indexEnd, so a range such as 10 to 5 is kept as given.
     */
    private int indexStart;

    private int indexEnd;

    /**
     * Starts as an empty string rather than null, so getWorkingDirectory returns "" if never set;
     * temporaryDir below behaves the same.
     */
    private String workingDirectory = "";

    private String temporaryDir = "";

    private boolean isBlockedOutputRequired;

    private String fillerCharacter;

    /**
     * Any int is accepted, including zero or negative values.
     */
    private int blockCapacity;

    private String delimeter;

    private String fileNameStructure;

    private boolean isAsciiEncodingRequired;

    /**
     * Kept by reference: setEventList stores the caller's array and getEventList returns that same
     * array, so a change made through either reference is seen by both.
     */
    private Object[][] eventList;

    /**
     * Stays 0 if never set; no lower bound is enforced.
     */
    private int maxRecordPerFile;

    /**
     * Null until setCompressionType is called.
     */
    private FileUtils.CompressionType compressionType;

    private boolean createPathIfNotExists;

    private String activityName;

    public String getFillerCharacter() {
        return fillerCharacter;
    }

    public void setFillerCharacter(String fillerCharacter) {
        this.fillerCharacter = fillerCharacter;
    }

    public int getBlockCapacity() {
        return blockCapacity;
    }

    public void setBlockCapacity(int blockCapacity) {
        this.blockCapacity = blockCapacity;
    }

    public boolean isBlockedOutputRequired() {
        return isBlockedOutputRequired;
    }

    public void setBlockedOutputRequired(boolean isBlockedOutputRequired) {
        this.isBlockedOutputRequired = isBlockedOutputRequired;
    }

    /**
     * @return the temporaryDir
     */
    public String getTemporaryDir() {
        return temporaryDir;
    }

    /**
     * @param temporaryDir the temporaryDir to set
     */
    public void setTemporaryDir(String temporaryDir) {
        this.temporaryDir = temporaryDir;
    }

    /**
     * @return the fileNameStructure
     */
    public String getFileNameStructure() {
        return fileNameStructure;
    }

    /**
     * @param fileNameStructure the fileNameStructure to set
     */
    public void setFileNameStructure(String fileNameStructure) {
        this.fileNameStructure = fileNameStructure;
    }

    /**
     * @return the isAsciiEncodingRequired
     */
    public boolean isAsciiEncodingRequired() {
        return isAsciiEncodingRequired;
    }

    /**
     * @param isAsciiEncodingRequired the isAsciiEncodingRequired to set
     */
    public void setAsciiEncodingRequired(boolean isAsciiEncodingRequired) {
        this.isAsciiEncodingRequired = isAsciiEncodingRequired;
    }

    /**
     * @return the eventList
     */
    public Object[][] getEventList() {
        return eventList;
    }

    /**
     * @param eventList the eventList to set
     */
    public void setEventList(Object[][] eventList) {
        this.eventList = eventList;
    }

    /**
     * @return The delimeter.
     */
    public String getDelimeter() {
        return delimeter;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public FileUtils.CompressionType getCompressionType() {
        return compressionType;
    }

    public void setCompressionType(FileUtils.CompressionType compressionType) {
        this.compressionType = compressionType;
    }

    public int getMaxRecordPerFile() {
        return maxRecordPerFile;
    }

    public void setMaxRecordPerFile(int maxRecordPerFile) {
        this.maxRecordPerFile = maxRecordPerFile;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Returns the createPathIfNotExists flag; this accessor uses the field's own name without an
     * is or get prefix, so callers must use this exact name.
     */
    public boolean createPathIfNotExists() {

        return createPathIfNotExists;
    }

    public void setCreatePathIfNotExists(boolean createPathIfNotExists) {
        this.createPathIfNotExists = createPathIfNotExists;
    }

    public boolean isResetIndexAtStart() {
        return resetIndexAtStart;
    }

    public void setResetIndexAtStart(boolean resetIndexAtStart) {
        this.resetIndexAtStart = resetIndexAtStart;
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

    /**
     * Stores the delimeter as given, including null.
     */
    public void setDelimeter(String delimeter) {
        this.delimeter = delimeter;
    }

}
