/*
 * Builds output file names from a semicolon-separated name structure, and opens, tracks, closes
 * and deletes one output file at a time in the temporary directory. The constructor initialises
 * the files-created counter and loads the running index, either from the configured start or from
 * the ini file under the activity section. getFileHandle opens a file lazily and names it through
 * getFileName, which may consume an index via getNextIndex; closeFile drops the handle, so the
 * next getFileHandle call starts a new file. The last file name stays set after closing, so
 * getCurrentFile and deleteFile refer to the most recently opened file.
 */
package cmg.util.distribution.worker;

import cmg.util.distribution.counter.CounterHandlerInterface;

import com.ericsson.cm.common.util.IniFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileGenerator {

	private static final String SEMICOLON = ";";
	private static final String EQUALS = "=";
	static final String INDEX_VALUE = "index";
	static final String ACTIVITY_NAME = "CDR Distributor";
	
	/**
	 * Index to be used by the next Index entry in a file name; getNextIndex advances it.
	 */
	private int sequenceNumber;
	private IniFile iniFile = null; // the inifile which is used for storing/retrieving the persistent index value of this activity

	private Logger myLogger;
	private FileProperty fileProperty;
	/**
	 * Null while no file is open; getFileHandle sets it and closeFile clears it.
	 */
	private OutputStream fileHandle;
	/**
	 * Name of the most recently opened file, kept after closeFile.
	 */
	private String fileName;
	private final CounterHandlerInterface counterHandler;
	public FileGenerator(FileProperty fileProperty, Logger theLogger, IniFile iniFile, CounterHandlerInterface counterHandler) {
		this.fileProperty = fileProperty;
		myLogger = theLogger;
		this.iniFile = iniFile;
		this.counterHandler = counterHandler;
		initialize();
	}
	private void initialize() {
		this.counterHandler.initializeFilesCreatedCounter(this.fileProperty);
		retrieveSequenceNumber();
	}
	
	/**
	 * With reset at start, the configured start index is used and the ini file is neither read nor
	 * written here. Otherwise the stored value is used, and a missing entry is seeded with the
	 * start index so later runs find it. A non-numeric stored value makes Integer.parseInt throw
	 * NumberFormatException out of the constructor.
	 */
	private void retrieveSequenceNumber() {
		if (fileProperty.isResetIndexAtStart()) {
			this.sequenceNumber = fileProperty.getIndexStart();
		} else {
			String seqNoInFile = this.iniFile.getValue(ACTIVITY_NAME, INDEX_VALUE);
			if (seqNoInFile == null) {
				seqNoInFile = String.valueOf(fileProperty.getIndexStart());
				this.iniFile.setValue(ACTIVITY_NAME, INDEX_VALUE, seqNoInFile);
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("SeqNo for Index is expected to be persisted, but was not found in the inifile therefore initializing it.");
				}
			} else {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Found the persisted value in the iniFile for the Sequence numbers as :" + seqNoInFile);
				}
			}
			this.sequenceNumber = Integer.parseInt(seqNoInFile);
		}

	}
	
	String getFileName(FileUtils fileUtils, Date date) {
		String targetName ="";
		// Without a structure the name is just the millisecond time plus an underscore (time 1000
		// gives "1000_"), and no existence check is made.
		if ( fileProperty.getFileNameStructure() == null ) {
			targetName = date.getTime() + "_" + targetName;
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Creating file name [" + targetName + "] by application.");
			}
			return targetName;
		}
		// Entries are split on ';' and each entry on '='. The inner loop scans the parts until it
		// meets a recognised key, then appends the part after it. Fixed and Separator append the
		// value as is, Date formats the given date using the value as a SimpleDateFormat pattern,
		// and Index appends the next index without needing a value. For example,
		// "Fixed=CDR;Separator=_;Index" with end 999 and current index 7 gives "CDR_007".
		StringTokenizer token = new StringTokenizer(fileProperty.getFileNameStructure(), SEMICOLON, false);
		while (token.hasMoreTokens()) {
			String entry = token.nextToken();			
			StringTokenizer subToken = new StringTokenizer(entry, EQUALS, false);
			while (subToken.hasMoreTokens()) {
				String type = subToken.nextToken();
				if ("Fixed".equalsIgnoreCase(type.trim()) || "Separator".equalsIgnoreCase(type.trim())) {
					targetName = targetName + subToken.nextToken();
					break;
				} else if ("Date".equalsIgnoreCase(type.trim())) {
					targetName = targetName + getDate(subToken.nextToken(), date);
					break;
				} else if ("Index".equalsIgnoreCase(type.trim())) {
					targetName = targetName + getNextIndex();
					break;
				}
			}
		}
		// The clash check looks in the working directory, not the temporary one where the file is
		// created. On a clash the millisecond time and '_' are prefixed, and the index already
		// consumed is not handed out again.
		boolean nameExist = fileUtils.checkIfFileExists(fileProperty.getWorkingDirectory(), targetName);
		if (nameExist) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("File name [" + targetName + "] already exists.");
			}
			targetName = date.getTime() + "_" + targetName;
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Creating file name [" + targetName + "] by application.");
			}
		} else {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("New File name based on configuration is [" + targetName + "] ");
			}
		}
		return targetName;
	}
	
	/**
	 * Returns the next index to be used for file creation. Unless the index is reset at start,
	 * the next value is also written to the persistent file.
	 */
	private String getNextIndex() {
		// Returns the current value and advances the stored one, wrapping to the start once the
		// end is reached. With start 1 and end 999, index 999 yields "999" and the next call
		// yields "001".
		int currentSeqno = this.sequenceNumber;
		DecimalFormat df = new DecimalFormat();
		String temp = "";
		int maxValueConfigured = fileProperty.getIndexEnd();
		String maxValueText = Integer.toString(maxValueConfigured);
		// The pattern gets one zero per digit of the end value, so end 999 gives "#000" and 7
		// formats as "007".
		for ( int k = 0; k < maxValueText.length(); k++) {
			temp = temp + "0";
		}
		df.applyPattern('#' + temp);
		if ( currentSeqno == maxValueConfigured ) {
			this.sequenceNumber = fileProperty.getIndexStart();	
		} else {
			this.sequenceNumber++;
		}
		// The persisted value is the next index, so a restart continues after the last index
		// handed out.
		if ( !fileProperty.isResetIndexAtStart() ) {
			// update the newly generated sequence no into the inifile for persistence
			this.iniFile.setValue(ACTIVITY_NAME, INDEX_VALUE, String.valueOf(this.sequenceNumber));
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Stored the indexValue=" + this.sequenceNumber + " into the activity persistent file for use the next time.");
			}
		} 
		return df.format(currentSeqno);
	}
	
	private String getDate(String pattern, Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(date);
	}
	
	/**
	 * Opens a file only when none is open. The counter rises once per file opened, and deleteFile
	 * lowers it again.
	 */
	public OutputStream getFileHandle() throws FileNotFoundException {
		if(this.fileHandle == null) {
			fileName = getFileName(new FileUtils(myLogger), new Date());
			this.fileHandle = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(this.fileProperty.getTemporaryDir() + File.separator + this.fileName)));
			this.counterHandler.increaseFilesCreatedCount();
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(this.fileName + " opened for writing");
			}
	    }
		return this.fileHandle;
	}
	
	/**
	 * The handle is cleared in finally, so even a failing close lets the next getFileHandle call
	 * open a new file.
	 */
	public void closeFile() throws IOException {
		try {
			if (this.fileHandle != null) {
				this.fileHandle.close();
			}
		} finally {
			this.fileHandle = null;
		}
	}
	
	public String getFilePath() {
		return this.fileProperty.getTemporaryDir();
	}
	public String getFileName() {
		return this.fileName;
	}
	public File getCurrentFile() {
		return new File(this.fileProperty.getTemporaryDir() + File.separator + this.fileName);
	}
	public boolean hasOpenFile() {
		if (this.fileHandle == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Decrements the counter whether or not the delete succeeded.
	 */
	public void deleteFile() {
		File file = this.getCurrentFile();
		file.delete();
		this.counterHandler.decreaseFilesCreatedCount();
	}
}
