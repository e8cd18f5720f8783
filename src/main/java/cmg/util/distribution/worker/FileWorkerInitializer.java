/*
 * Builds the resources a file worker needs before records are written. The constructor calls
 * initialize, which opens an IniFile under the etc path named after the activity. When blocked
 * output is required, it also makes sure a rejected-CDR directory exists under the working
 * directory, and a failed creation becomes a PermissionException.
 * saveAndCloseSequenceHolderIniFile saves that IniFile.
 */
package cmg.util.distribution.worker;

import cmg.services.Services;

import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will handle initialization of the resources(sequence holder files, validating file paths etc)
 * required for the FileWriter class to work.
 * 
 */
public class FileWorkerInitializer {

    private FileProperty fileProperty;
    private Logger myLogger;

    private IniFile iniFile;
    /**
     * Field initializers run before the constructor body, so the etc path is read once per
     * instance, before initialize.
     */
    private final String indexHolderFileNameLocation = Services.getEtcPath()+ File.separator;
    private String rejectedRecordsFilePath;

    /* Path is relative to working directory.*/
    public static final String REJECTED_CDR_DIRECTORY="rejectedCDRs";
    
    public FileWorkerInitializer(FileProperty fileProperty, Logger myLogger) throws PermissionException{
        this.fileProperty = fileProperty;
        this.myLogger=myLogger;
        initialize();
    }

    private void initialize() throws PermissionException{
    
        //Save the sequence id of file  to file system as an ini File.
        initializeSequenceHolderIniFile();

         if(fileProperty.isBlockedOutputRequired())
             initializeRejectedCDRDirectoryPath();
    }

    private void initializeRejectedCDRDirectoryPath() throws PermissionException
    {
        rejectedRecordsFilePath=fileProperty.getWorkingDirectory()+File.separator+REJECTED_CDR_DIRECTORY;
        File tempDir = new File(rejectedRecordsFilePath);
        if (!tempDir.exists())
        {
            // mkdir creates only the last path element, so it returns false if the working
            // directory itself does not exist.
            boolean created = tempDir.mkdir();
            if(!created)
                throw new PermissionException("Could not create dump directory");
        
        }
    }

    private void initializeSequenceHolderIniFile(){
        // Slashes and spaces become underscores, so an activity named "Dist A/B" maps to
        // "Dist_A_B.dat".
        String indexHolderFileName =indexHolderFileNameLocation+fileProperty.getActivityName().replaceAll("/", "_").replaceAll(" ", "_")+".dat";
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("File Name :" + indexHolderFileName + " used for persisting the index value for the distributor activity :" + fileProperty.getActivityName());
    
        iniFile = new IniFile(indexHolderFileName, true);
    }

    public void saveAndCloseSequenceHolderIniFile(){
        if(iniFile!=null)
            try {

                iniFile.saveFile();
                
            } catch (IOException e) {
                // The IOException is logged and not rethrown, so the caller's clean-up carries on.
                myLogger.log(Level.SEVERE, "Error saving the next sequence number to use in filename. Reason : " + e.getMessage(), e);
            }
    }

    public IniFile getIniFileReference()
    {
        return this.iniFile;
    }

    /**
     * This stays null when blocked output is not required, because only then is the path assigned.
     */
    public String getRejectedRecordFilePath() {
        return rejectedRecordsFilePath;
    }
}
