package cmg.stdapp.cdrdistributor.worker;

import cmg.protocols.ftp.FtpException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;
import cmg.stdapp.cdrdistributor.worker.helper.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes distribution triggers from a queue and runs them one at a time on a single worker thread.
 * Each trigger value is STANDALONE_FTP or STANDARD_FTP.
 */
public class FileDistributor {
        
    /**
     * Queue of integers to be processed by the DistributorWorker
     */
    private LinkedBlockingQueue<Integer> triggerQueue = new LinkedBlockingQueue<Integer>(); 
    
    /**
     * Number of triggers queued or being processed and not yet finished.
     */
    private final AtomicInteger pendingTriggers = new AtomicInteger();
    
    /**
     * Reference to the Worker running in Thread
     */
    private Thread distrbutorWorkerInstance;
    
    /**
     * Property of the this distributor, which is shared by both Normal and Standard FTP.
     */
    private DistributorProperty property;
    
    /**
     * Flag indicating if the instance of Distributor thread is running
     */
    private volatile boolean doProcessing = true ;
    
    /**
     * Starts true so the first disk move tries File.renameTo. Once a move falls back to
     * FileUtils.move, it stays false and every later move uses FileUtils.move.
     */
    private boolean checkFileSystem = true;
        
    /**
     * Flag indicating if the distributor is currently processing
     */
    private volatile boolean isProcessing = false;
        
    /**
     * Constant for the value of FTP standalone. 
     */
    public static final int STANDALONE_FTP = 0;
    
    /**
     * Constant for the value of STANDARD FTP.
     */
    public static final int STANDARD_FTP = 1;
    
    /**
     * Must match the id recognised by FTPWorker.raiseNotification.
     */
    private static final String COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION = "DISTRIBUTION_FAILURE";
    
    /**
     * Logger used for logging messages in TheDistributor Gateway.
     */
    private Logger myLogger;
    
    /**
     * The constructor for the File Distributor.
     * 
     * @param property
     */
    public FileDistributor(DistributorProperty property, Logger myLogger) {
        this.property = property;
        this.myLogger = myLogger;
    }
    
    /**
     * Performs the distribution process for all files in the provided directory:
     *   Ftp or Move to remote location 
     *   Compress, if requested in configuration
     * 
     * Note that unless ftpType is STANDALONE_FTP, this method distributes only
     * the files which are of the pattern as specified by the parameter
     * 'File Pattern'. 
     * 
     * @param ftpType
     *          STANDALONE_FTP or STANDARD_FTP 
     */
    private void distribute(int ftpType) {
        try {

            File[] inputFileList;

            // If there is no ftp associated with this distributor, we want all
            // the files picked up for in this directory without any filter
            if (ftpType == STANDALONE_FTP) {
                // listFiles returns null when the directory cannot be read. The loop below then
                // throws NullPointerException, which is caught and logged.
                inputFileList = new File(property.getDirectoryPath()).listFiles();
            } else {
                // If there is an FTP associated with this distributor, we want all
                // files to be filtered
                inputFileList = new File(property.getDirectoryPath()).listFiles(applyFilter());
            }

            if (property.isFtpDistributionRequired() == true) {
                // Reconnects once per round, before any file is handled. A failure here ends the
                // whole round through the catch blocks.
                property.getFtpWorker().reInitializeFTP();
            }

            for (File file : inputFileList) {

                if (file.isDirectory() == false) {
                    // In case we have the file, we do following:
                    //  1. Check if Compression required? If yes, do the necessary
                    //  2. Check if FTP is required: If yes, FTP the file to the remote file system.
                    //  3. Check if Disk Distribution required? If yes, move the (compressed) file to 
                    //     the directory, otherwise delete the file from the transfer mechanism.

                    String fileToDistribute = file.getName();

                    // Step 1: If there is no FTP associated for this distributor
                    // and the value of the configuration for compression type is
                    // not NONE, then perform compression.
                    if (ftpType == STANDALONE_FTP && property.getCompressionType() != FileUtils.CompressionType.COMPRESSION_TYPE_NONE) {
                        // Compression runs only for STANDALONE_FTP. The returned name is treated
                        // as a file in the input directory and used for all later steps.
                        fileToDistribute = FileUtils.compressFile(property.getCompressionType(), 
                        										  file.getAbsolutePath(), 
                        										  fileToDistribute, 
                        										  myLogger);

                        // Re-initialize the value of file so that the same is 
                        // pointed to the new compressed file.
                        file = new File(property.getDirectoryPath() + File.separator + fileToDistribute);
                    }

                    // Step 2: If FTP is required, FTP the file
                    if (property.isFtpDistributionRequired() == true) {
                        // An FTP failure ends the round before the local file is moved or deleted,
                        // so the file is picked up again on the next trigger.
                        property.getFtpWorker().ftpDistribute(file);
                    }

                    // Step 3: If disk distribution is required, then move
                    // the file to Disk distribution Directory, else delete
                    // the file.
                    if (property.isDiskDistributionRequired() == true) {
                        // Either branch removes the file from the input directory so it is not
                        // distributed again.
                        diskDistribute(fileToDistribute);
                    } else {
                        deleteFile(fileToDistribute);
                    }

                    // Once we are done distributing the file for this iteration,
                    // we log the same.
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Finished Distribution of file " + fileToDistribute);
                    }
                } else {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer(file.getName() + " is a directory. It will not be distributed because only files are distributed.");
                    }
                }
            }
        } catch (FtpException f) {
            // If any ftp exception occurs
            myLogger.log(Level.SEVERE, f.getMessage(), f);
            // The round ends, but the worker thread goes on with the next trigger.
            property.getFtpWorker().raiseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION, f.getMessage());
            return;
        } catch (IOException io) {
            // If any IO Exception occurs
            myLogger.log(Level.SEVERE, "IO Exception: " + io.getMessage(), io);
            return;
        } catch (NullPointerException n) {
            myLogger.log(Level.SEVERE, "Encountered Null Pointer. Possible Cause: Not able to access working directory. Detail:" + n.getMessage(), n);
            return;
        }
        // Login Failure while connecting to Remote Host
        catch(LoginException le) {
            property.getFtpWorker().raiseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION, "Login Failure: " + le.getMessage());
            return;
        }
        finally {
            // Irrespective of exception or success, we have to check if this
            // distributor is configured for FTP and if it is, then we release
            // the connection.
            if (property.isFtpDistributionRequired()) {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Release of FTP Connection after each round of file transfer is configured. Therefore releasing FTP connection.");
                }
                // Runs on every exit path, so each round ends with the connection released.
                property.getFtpWorker().disconnectFTPConnection();
            }
        }
    }

    /**
     * This method will help to move files on mounted disk.
     *  
     * @param strFilename Disk to be distributed.
     * @throws IOException
     */
    private void diskDistribute(String strFilename) throws IOException {

    	File currFile = new File(property.getDirectoryPath() + File.separator + strFilename);
    	
    	if(checkFileSystem) {
	        // File.renameTo returns false when the move fails, for example across file systems.
	        // That result decides the method for all later moves.
	        checkFileSystem = currFile.renameTo(new File(property.getDiskDistributionDirPath() + File.separator + currFile.getName()));
	        
	        if(!checkFileSystem) {
	        	// If file systems are different, File.renameTo() will not work.
	        	// However, FileUtils.move() will do that.
	        	FileUtils.move(currFile, property.getDiskDistributionDirPath(), myLogger);
	        									        									
	        	// If we get here, the file has successfully been moved.
	        	// So set the flag for future references.
	            checkFileSystem = false;
	        }
        }
    	else {
        	// The two directories are known to be on different file systems.  No point
        	// trying default File.renameTo()
        	FileUtils.move(currFile, property.getDiskDistributionDirPath(), myLogger);
        }
    }
    
    /**
     * This method will help to delete file which is no longer needed because it has already been:
     *  FTP'd
     *  and
     *  copied to the Disk distribution directory
     *  
     *  And hence has to be cleaned up.
     *  
     * @param delFileName Name of the file to be deleted
     * 
     * @throws IOException
     */
    private void deleteFile(String delFileName) throws IOException{
    	
    	boolean statusFileDelete = false;
    	
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Completed FTP/Disk Operation that were configured successfully. Therefore Deleting file " + property.getDirectoryPath() + File.separator + delFileName);
        }
        /* To delete the file after FTP which is used.*/
    	File delFile = new File(property.getDirectoryPath() + File.separator + delFileName);
    	statusFileDelete = delFile.delete();
    	
        if (statusFileDelete) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Deleted File " + property.getDirectoryPath() + File.separator + delFileName + " Successfully.");
            }
        } else {
            // Throwing ends the current round. The remaining files stay for the next trigger.
            throw new IOException("FAILED to delete file " + property.getDirectoryPath() + File.separator + delFileName + "" + ".It would be picked the next time we execute this activity (ERROR STATE).");
        }
    }

    /**
     * Worker class to handle processing of the events
     */
    private Runnable distributorWorker = new Runnable() {
        public void run() {
            // doProcessing is checked only between triggers. take() blocks, so the interrupt from
            // cleanUp is what wakes the loop to see it cleared.
            while (doProcessing) {
                try {
                    // Triggers are handled in arrival order, one round each. Duplicate triggers
                    // cause repeated rounds.
                    Integer ftpType = triggerQueue.take();
                    
                    isProcessing = true;
                    distribute(ftpType);
                    isProcessing = false;
                    pendingTriggers.decrementAndGet();
                    
                } catch (InterruptedException e) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer(Thread.currentThread().getName() + " interrupted.");
                    }
                }
            }
            
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer(Thread.currentThread().getName() + " stopped.");
            }
        }
    };

    /**
     * Initialize distributor. Start the internal worker to process triggers.
     */
    public void initialize() {
        distrbutorWorkerInstance = new Thread(distributorWorker, "Distributor-BE Distributor Worker");
        distrbutorWorkerInstance.start();
    }

    /**
     * Stops the worker thread and ensures cleanup processing is completed.
     */
    public void cleanUp() {
        // if queue is empty and processing is over, exit, otherwise loop again.
        while ((triggerQueue.size() != 0) || isProcessing || pendingTriggers.get() != 0) {
        }
        
    	// Reached only once the queue is empty and no round is running.
    	this.doProcessing = false;
        // Interrupting wakes a blocked take() so the loop re-reads doProcessing and exits.
        distrbutorWorkerInstance.interrupt();
    }
              
    /**
     * Queues a distribution trigger for the worker thread.
     * @param ftpType
     */
    public void notifyDistribution(Integer ftpType) {
        // Add event to queue
        pendingTriggers.incrementAndGet();
        triggerQueue.add(ftpType);
    }
    
    /**
     * This method will filter the files based on the filepattern configuration.
     * The FilePattern configuration can be a sub-string to the file name.
     * 
     * Example:
     * 
     *   Assume there are files f_2003_2.dat, f_2003_3.dat, f_2004.dat in a
     *   directory. Now if the file pattern configuration value is '2004*.dat',
     *   only the file f_2004.dat will be picked up from the directory. If 
     *   the value is 2003*, then files f_2003_2.dat and f_2003_3.dat will be 
     *   picked up from the directory.
     *   
     * @return the filter accepting the matching filenames
     */    
    private FilenameFilter applyFilter() {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File inputDir, String name) {
                // The pattern is split on "*", and every piece must occur somewhere in the name,
                // in any order. "2004*.dat" accepts "f_2004.dat" and also "a.dat_2004". An empty
                // pattern or "*" accepts every name.
                StringTokenizer st = new StringTokenizer(property.getFilePattern(), "*", false);                
                while (st.hasMoreTokens()) {
                    if (!name.contains(st.nextToken()))
                        return false;
                }
                return true;
            }             
        };   
        
        return filter;
    }
}
