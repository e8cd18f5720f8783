package cmg.stdapp.distributor.worker;

import cmg.services.Services;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Initializes the resources used by the file worker
 *
 */
public class FileWorkerInitializer {

	/**
	 * Throws PermissionException, and no instance is created, when the rejected-records directory
	 * cannot be made.
	 */
	public FileWorkerInitializer(final FileProperty fileProperty, final SubComponentLogger subComponentLogger) throws PermissionException {
		this.fileProperty = fileProperty;
		this.subComponentLogger = subComponentLogger;
		
		initialize();
	}
	
	/**
	 * Initialize the sequence holder file and, if needed, the rejected CDR directory.
	 * @throws PermissionException Thrown if the rejected CDR directory cannot be created.
	 */
	private void initialize() throws PermissionException {

		initializeSequenceHolderIniFile();
	
		// Without blocked output the rejected path stays null.
		if (fileProperty.isBlockedOutputRequired()) {
			initializeRejectedCDRDirectoryPath( );
		}	
	}
	
	/**
	 * Initialize path for storing rejected CDR.
	 * 
	 * @throws PermissionException Thrown if the rejected CDR directory cannot be created.
	 */
	private void initializeRejectedCDRDirectoryPath() throws PermissionException {
		// The path is <working directory>/rejectedCDRs. mkdir creates one level only, so the
		// working directory must already exist.
		rejectedRecordsFilePath = fileProperty.getWorkingDirectory()
		+ File.separator + REJECTED_CDR_DIRECTORY;
		final File tempDir = new File(rejectedRecordsFilePath);
		if (!tempDir.exists()) {
			boolean created = tempDir.mkdir();
			if (!created){
				throw new PermissionException("Could not create dump directory");
			}
		}
	}
	
	
	/**
	 * Initialize ini file for storing the sequence number.
	 */
	private void initializeSequenceHolderIniFile() {
		
		// indexHolderFileNameLocation is a field initializer, so it is set before this runs. Each
		// activity gets its own file under the etc path; for example, activity "a/b c" gives
		// "a_b_c.dat". Names differing only by '/', ' ' or '_' share one file.
		String indexHolderFileName = indexHolderFileNameLocation
				+ fileProperty.getActivityName().replaceAll("/", "_").replaceAll(" ", "_")
				+ ".dat";
	
		if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
				.isLoggable(Level.FINER)) {
			
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
					"File Name :"
							+indexHolderFileName
							+ " used for persisting the index value for the distributor activity :"
							+ fileProperty.getActivityName());
		}
	
		iniFile = new IniFile(indexHolderFileName, true);
	}
	
	/**
	 * method to save and close
	 * the Sequence Holder Ini File. 
	 */
	public void saveAndCloseSequenceHolderIniFile() {
		if (iniFile != null) {
			try {
				// Errors are logged rather than thrown, so cleanUp still completes.
				iniFile.saveFile();
			} catch (IOException e) {
				subComponentLogger.getLogger(SubComponent.Workflow).log(
								Level.SEVERE,
								"Error saving the next sequence number to use in filename. Reason : "
										+ e.getMessage(),e);
			}
		}
	}
	
	/**
	 * @return IniFile reference for storing the sequence number
	 */
	public IniFile getIniFileReference(){
		return iniFile;
	}
	
	/**
	 * @return File path for storing the rejected records in file.
	 */
	public String getRejectedRecordFilePath(){
		return rejectedRecordsFilePath;
	}
	
	/**
	 * File property
	 */
	private FileProperty fileProperty;
	
	/**
	 * Subcomponent logger
	 */
	private SubComponentLogger subComponentLogger;
	
	/**
	 * Ini file reference
	 */
	private IniFile iniFile;
	
	/**
	 * Sequence Index Holder File Name Location
	 */
	private final String indexHolderFileNameLocation = Services.getEtcPath()
	+ File.separator;

	/**
	 * Directory path for storing rejected CDR.
	 */
	private String rejectedRecordsFilePath;
	
	/**
	 * Directory name  for storing the rejected CDR.
	 */
	public static final String REJECTED_CDR_DIRECTORY = "rejectedCDRs";
}
