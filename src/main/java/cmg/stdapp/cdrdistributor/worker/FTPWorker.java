package cmg.stdapp.cdrdistributor.worker;

import cmg.protocols.ftp.FtpException;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;
import cmg.stdapp.cdrdistributor.FTPObject;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.util.FilePathResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class acts as a wrapper for the FTPObject class.
 * Additionally, this class handles the logic of notifications
 * to be raised in case of failures.
 */
public class FTPWorker {
    
    /**
     * Mode names handed to FTPObject.setType; isMode() false selects ASCII and true selects
     * BINARY, both on the primary and on the alternate host.
     */
    private static final String ASCII_MODE = "ASCII";
    private static final String BINARY_MODE = "BINARY";
    
    /**
     * Ids understood by raiseNotification and ceaseNotification. They are compared ignoring case
     * and mapped to platform notification ids through NotificationId.
     */
    private static final String COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION = "DISTRIBUTION_FAILURE";
    private static final String PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION = "PARTIAL_DISTRIBUTION_FAILURE";
    
    /**
     * Keys of the temporary file name configuration, matched ignoring case, e.g.
     * "Prefix=tmp_;Suffix=.part".
     */
    private static final String STRING_PREFIX = "Prefix";
    private static final String STRING_SUFFIX = "Suffix";
    
    /**
     * Separators of the "type=value;type=value" configuration strings read by getDirName and
     * getTempNameForFTP.
     */
    private static final String SEMICOLON = ";";
    private static final String EQUALS = "=";
    
    private FTPProperty ftpProperty;
    private Logger myLogger;
    private FTPObject ftpObject;
    /**
     * Resolved by createRemoteDirectory for the connected host; checkPermissionsOnRemoteHost reads
     * it, so it must run after createRemoteDirectory.
     */
    private String remDirName;
    /**
     * Set to true by ftpConnection and to false by connectToAlternateHost. It selects which
     * directory createRemoteDirectory resolves and whether switchToAlternateHost may switch. It is
     * false until a connection is made.
     */
    private boolean isPrimaryHost;
    private String activityName;
    /**
     * Track whether a raise was sent, so a cease is sent only for an active notification and the
     * two stay paired.
     */
    private boolean comDistFailureFlag = false;
    private boolean partialDistFailureFlag = false;
        
    /**
     * Constructor for FTPWorker.java
     * @param ftpProperty
     * @param myLogger
     * @param activityName
     */
    public FTPWorker(FTPProperty ftpProperty, Logger myLogger, String activityName) {
        this.ftpProperty = ftpProperty;
        this.myLogger = myLogger;
        this.activityName = activityName;
    }
    
    /**
     * This method initializes FTP and does a basic check on FTP Permissions
     * and also verifies the Remote Directory.
     * 
     * @param baseSystem
     * @throws FtpException,
     *             If it cannot connect to the Primary or Alternate Host
     * @throws ActivitySetupException,
     *             If the Remote Directory cannot be accessed or created, or
     *             the required permissions are missing on it
     * @throws LoginException
     */
    public void checkFTPConfiguration(BaseSystem baseSystem) throws FtpException, ActivitySetupException, LoginException { 
        // Only a connection failure raises the complete distribution failure here. Directory and
        // permission errors propagate without a notification, and the connection is released here
        // only when every check passes.
        try {
            // Initializes the FTP Connection.
            initialiseFTP();
        } catch (FtpException fe) {
        	// In case of any FTP Exception, raise notification and re-throw exception
        	raiseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION, fe.getMessage());
        	// Re-thrown after notifying so the caller still sees the setup failure.
        	throw fe;
        }

        // Creates Remote Directory.
        createRemoteDirectory();

        // Checks if Distributor has permissions on the working directory
        checkPermissionsOnRemoteHost();
        
        // Disconnects the FTP Connection
        disconnectFTPConnection();
    }
    
    
    /**
     * This method re-initializes FTP
     * @throws FtpException
     * @throws LoginException
     * 
     */
    public void reInitializeFTP() throws FtpException, LoginException {

    	// Re-Initializes the FTP Connection
        initialiseFTP();
        
        // A directory failure on the primary host falls back to the alternate host once. If the
        // worker is already on the alternate host, switchToAlternateHost throws an FtpException
        // carrying the original message.
        try {
            
        	// Creates Remote Directory
        	createRemoteDirectory();
        }catch (ActivitySetupException e) {
        	
        	// If it cannot create Remote Dir on the Primary Machine - try connecting
        	// to Alternate Machine and create Remote Dir on Alternate Machine
            switchToAlternateHost(e);
            
            try {
            	// Creates Remote Directory on Alternate Host
                createRemoteDirectory();
            } catch (ActivitySetupException e1) {
                // Converted so callers of reInitializeFTP handle a single FTP failure type.
                throw new FtpException(e1.getMessage());
            }
        }
    }
    
    /**
     * This method does the initialization of necessary objects used in FTP 
     * i.e, setting FTP Connection to ASCII or BINARY mode.
     * 
     * @throws FtpException
     * @throws LoginException 
     */
    public void initialiseFTP() throws FtpException, LoginException {
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("FTP Initialization Started.");
        }
        
        // Check if Standard FTP is required or SFTP is required
        // Based on this, create an instance of FTPObject()
        if (ftpProperty.isStandardFtpRequired()) {
            // A new FTPObject is created on every initialisation, replacing the previous one.
            ftpObject = new FTPObject("FTP", myLogger);
        } else if(ftpProperty.isSFtpRequired()) {
            ftpObject = new FTPObject("SFTP", myLogger);
        } else {
            // With neither flag set, plain FTP is used.
            myLogger.warning("During FTP Initialize:FAILED to determine the FTP connection type SFTP or FTP. Assuming simple FTP connection.");
            ftpObject = new FTPObject("FTP", myLogger);
        }
        
        // Make FTP connection
        ftpConnection(); 
        
        // Set the FTP connection to either ASCII or BINARY Mode
        if(ftpProperty.isMode() == false){
            ftpObject.setType(ASCII_MODE);
        }
        else {
            ftpObject.setType(BINARY_MODE);
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("FTP Initialization done successfully.");
        }
    }
    
    /**
     * This method changes to the remote directory of the connected host,
     * creating it first if it is missing and creation is configured.
     * 
     * @throws ActivitySetupException
     */
    public void createRemoteDirectory() throws ActivitySetupException {

        // Used only in log and error messages.
        String strHostType = "";
        
        // Check if the Primary Host is connected, in this case FTPWorker would
        // have isPrimaryHost field as true
        if (isPrimaryHost) {
            // The configuration is decoded again on every call, so a Date part gives a new
            // directory name when the date changes. For example, "Fixed=/cdr/;Date=yyyyMMdd"
            // yields getPath("/cdr/") followed by eight digits of the current date.
            remDirName = getDirName(ftpProperty.getRemoteDirectory());
            strHostType = "Primary Host: " + ftpProperty.getHostName();
        } else {
            // If not primary host is connected, it is alternate host
            remDirName = getDirName(ftpProperty.getAlternateHostRemoteDirectory());
            strHostType = "Alternate Host: " + ftpProperty.getAlternateHost();
        }

        // TRy to change the directory on the Remote Host.
        try {
            // A failed cd is taken to mean a missing directory. Creation is attempted only if it
            // is configured.
            ftpObject.cd(remDirName);
        } catch (FtpException f) {
            
            // If the directory cannot be accessed, try and create the directory to
            // see if the activity is configured to do so.
            if (!ftpProperty.isCreateRemoteDirectory()) {
                throw new ActivitySetupException("Directory " + remDirName + " not present on " + strHostType);
            } else {

                try {
                    
                    // Create the directory and then change directory to the newly
                    // created remote directory.
                    ftpObject.mkdir(remDirName);
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("Remote Directory " + remDirName + " created on " + strHostType);
                    }
                    // Changing into the new directory makes later puts and renames act inside it.
                    ftpObject.cd(remDirName);

                } catch (FtpException e) {
                    // The FtpException cause is dropped; the message names the directory and the
                    // host.
                    throw new ActivitySetupException("Could not create directory " + remDirName + " on " +
                                                     strHostType);
                }
            }
        }
    }

    /**
     * This method tries to check if the Distributor has a permissions to write on
     * the remote host directory or not by creating a temporary directory and deleting
     * it immediately.
     * 
     * @throws ActivitySetupException
     */
    private void checkPermissionsOnRemoteHost() throws ActivitySetupException {
        
        // Checks if the Distributor has permissions to write onto the file system                            
        String tempDir = "";
        try {
            // Avoids a doubled slash, e.g. "/out" and "/out/" both give "/out/tmp_Temp" when the
            // configuration is "Prefix=tmp_".
            if (!remDirName.substring(remDirName.length() - 1).equals("/"))
                tempDir = remDirName + "/" + getTempNameForFTP("Temp");
            else {
                tempDir = remDirName + getTempNameForFTP("Temp");
            }
            // Creating a directory is the write-permission probe, so any failure here is reported
            // as missing permissions.
            ftpObject.mkdir(tempDir);
        } catch (FtpException f) {
            throw new ActivitySetupException("You do not have the required permissions on the Remote directory [" + 
                                             remDirName + "]. " + "Exception Cause :" + f.getMessage());
        }
        try {
            // A cleanup failure is only logged, since write permission has already been shown.
            ftpObject.delete(tempDir);
        } catch (FtpException e) {
            myLogger.severe(e.getMessage());
        }
    }
    
    /**
     * This method releases the FTP connection, if one was created.
     * Failures are logged and not re-thrown.
     */
    public void disconnectFTPConnection() {
        
        // ftpObject is null until initialiseFTP runs, so this can be called before any connection
        // exists.
        if( ftpObject != null ) {
            try {
                ftpObject.bye();                
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("FTP Connection released successfully.");
                }
            } catch (FtpException f) {
                // Disconnect errors never propagate, so this can run in finally blocks and on
                // error paths.
                myLogger.severe(f.getMessage());
            } 
        }
    }
    
    /**
     * This method is to make ftp connection to the remote host
     * 
     * @throws FtpException Unable to connect to the Primary Host after N
     *             attempts
     * @throws LoginException Login Failure while connecting to Primary Host
     */
    private void ftpConnection() throws FtpException, LoginException {
        
        // Counts failed attempts. The total is getRetries() + 1 attempts, e.g. retries 2 gives 3
        // attempts with 2 sleeps between them.
        int noRetries = 0;
        
        // Loop until we have tried N+1 attempts where N is the number we wish to
        // retry.
        while (true) {
            try {
                // LoginException is handled in the inner catch, so only an FtpException reaches
                // the retry handling below. A login error never retries.
                try {
                    // Attempts to connect to the Primary Host.
                    ftpObject.connect(ftpProperty.getHostName(), 
                                      ftpProperty.getPortNumber(), 
                                      ftpProperty.getLoginName(),
                                      ftpProperty.getLoginPassword(), 
                                      ftpProperty.getTimeOutValue(), 
                                      myLogger);
                } catch (LoginException e) {
                    // Disconnects FTP connection, cause, would have still be connected.
                    disconnectFTPConnection();

                    // If the login failure was because of Invalid Login and
                    // Alternate Host is configured, try connecting to Alternate
                    // Host else throw a LoginException back to the caller
                    if (e.getMessage().contains("Invalid Login") && ftpProperty.isAlternateFTP() == true) {
                        // Only a login failure whose message contains "Invalid Login" falls over
                        // to the alternate host; any other login failure ends the attempt.
                        connectToAlternateHost();
                        return;
                    } else {
                        myLogger.log(Level.SEVERE, "Could not connect to the Primary Host '" + ftpProperty.getHostName() + "'. " + e.getMessage(), e);
                        throw new LoginException("Could not connect to the Primary Host '" + ftpProperty.getHostName() + "'. " + e.getMessage());
                    }
                }

                // Cease Notifications, in case any were raised
                ceaseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION, 
                                  "It is possible to distribute files since Primary Host is available.");
                // Returning to the primary host also ends the alternate-host state. Each cease is
                // sent only if the matching raise is active.
                ceaseNotification(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION, 
                                  "Primary Host is now available and Alternate Host defined.");

                // Setting this field as isPrimaryHost=true to make other
                // methods in
                // this class know that primary host is connected. This will
                // be used by other methods.
                isPrimaryHost = true;
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Connected successfully to Host " + ftpProperty.getHostName());
                }
                
                // Success leaves the retry loop.
                return;
                
            } catch (FtpException e) {
                // The configured seconds are converted to milliseconds, e.g. 5 becomes 5000.
                int retryInterval = ftpProperty.getRetryInterval() * 1000; // ms
                
                // Increment the retryCount.
                noRetries++;

                // No sleep follows the last failed attempt; the check below then ends the loop. An
                // interrupted sleep restores the interrupt flag and ends the attempt.
                try {
                    // As long as we haven't reached the maximum
                    // retries, then keep trying to connect.
                    if (noRetries <= ftpProperty.getRetries()) {
                        if (myLogger.isLoggable(Level.FINER)) {
                            myLogger.finer("Could not connect to Host " + ftpProperty.getHostName() + ". Trying to Re-connect.");
                        }
                        
                        // Sleep sufficient time between connection attempts
                        Thread.sleep(retryInterval);
                    }
                } catch (InterruptedException e1) {
                    // Interrupted while waiting between retries; the interrupt
                    // flag is restored and the connection attempt ends.
                    myLogger.warning("Thread Interrupted. Therefore Exiting");
                    Thread.currentThread().interrupt();
                    throw new FtpException("Thread Interrupted while connecting to the Host " + ftpProperty.getHostName());
                }

                // If we have reached the maximum number of retries - then raise
                // notifications and throw FtpException
                if (noRetries > ftpProperty.getRetries()) {
                    String ftpErrorMessage = "Could not connect to the Host ";
                    myLogger.severe(ftpErrorMessage + ftpProperty.getHostName());

                    // Once retries are exhausted, the alternate host is tried a single time
                    // without retries. Its connection raises the partial failure instead of the
                    // complete one.
                    if (ftpProperty.isAlternateFTP()) {
                        // Try connecting to Alternate Host
                        connectToAlternateHost();
                        return;
                    } else {
                        myLogger.severe(ftpErrorMessage + ". " + "It is not possible to distribute files since " +
                                        "the Primary Host is unreachable and Alternate Host is not defined.");

                        // No notification is raised here; checkFTPConfiguration and
                        // FileDistributor raise the complete failure from this exception.
                        throw new FtpException(ftpErrorMessage + ". " + "It is not possible to distribute files since " +
                                               "the Primary Host is unreachable and Alternate Host is not defined.");
                    }
                }
            }
        }
    }

    /**
     * This method 'decodes' the value based on the type. If the type is "Fixed",
     * then the value corresponding to this is used as is.
     * If the type is "Date", then the value is used to return the current system date.
     * 
     * @param dirName This is the value part corresponding to the dirName 
     * @return calculated dirName
     */
    private String getDirName(String dirName) {

        // Each ";" part is "type=value". Fixed and Separator values pass through
        // FilePathResolver.getPath, and Date values are SimpleDateFormat patterns. Unknown types
        // add nothing, so a configuration with no known part gives "".
        String targetName = "";
        StringTokenizer token = new StringTokenizer(dirName, SEMICOLON, false);
        while (token.hasMoreTokens()) {

            String str = token.nextToken();
            StringTokenizer subToken = new StringTokenizer(str, EQUALS, false);

            // If the first token is no known type, the next token is tried as a type. The break
            // stops after one value per part.
            while (subToken.hasMoreTokens()) {

                String type = subToken.nextToken();
                
                // If the incoming type is of type "Fixed" or "Separator", then use the value as is
                if ("Fixed".equalsIgnoreCase(type.trim()) || "Separator".equalsIgnoreCase(type.trim())) {
                    targetName += FilePathResolver.getPath(subToken.nextToken());
                    break;
                } 
                
                // If the incoming type is of type "Date", calculate date with help of the value
                else if ("Date".equalsIgnoreCase(type.trim())) {
                    targetName += getDate(subToken.nextToken());
                    break;
                }
            }
        }

        return targetName;
    }
    

    /**
     * This method will rename the files that need to be renamed for the ftp
     * transfer.
     * 
     * @param tmpFileName
     * @return newly formatted fileName (if formatted or original)
     */
    public String getTempNameForFTP(String tmpFileName) {

        // An empty configuration means no temporary name. ftpDistribute uses the same emptiness
        // test to skip the rename back.
        if (ftpProperty.getTempFileNameAppendValue().length() == 0) {
            return tmpFileName;
        }

        // This tokenizer divides the String as per our requirement
        // i.e as semicolon separated string.
        StringTokenizer tokenOfConfig = null;
        // Entries are applied in order, each wrapping the current name. "Prefix=a;Prefix=b" on
        // "f.dat" gives "baf.dat", and "Prefix=tmp_;Suffix=.part" gives "tmp_f.dat.part".
        tokenOfConfig = new StringTokenizer(ftpProperty.getTempFileNameAppendValue(), SEMICOLON, false);

        String type = "";
        String value = "";

        // Iterates through the String which has now been tokenized as per
        // the set tokenizer.
        while (tokenOfConfig.hasMoreTokens()) {
            // Empty tokens are not returned, so "Prefix=" or "Prefix=a=b" do not give two tokens
            // and are skipped with a warning.
            StringTokenizer token = new StringTokenizer(tokenOfConfig.nextToken(), EQUALS, false);
            
            // If there are two tokens, then effectively get the two tokens and
            // append them to the incoming filename based on the configuration.
            if (token.countTokens() == 2) {

                type = token.nextToken();
                value = token.nextToken();
                
                if (type.compareToIgnoreCase(STRING_PREFIX) == 0) {
                    // If the type defined and the FocusOn is "Prefix", add the
                    // same to the incoming filename
                    tmpFileName = value + tmpFileName;
                } else if (type.compareToIgnoreCase(STRING_SUFFIX) == 0) {
                    // If the type defined and the FocusOn is "Suffix", add the
                    // same to the incoming filename
                    tmpFileName = tmpFileName + value;
                }                
                else {
                    // Apart from Suffix and Prefix, no other FocusOns are
                    // supported and therefore log an appropriate warning.
                    myLogger.warning("File Distributor : FTP Configuration : Temporary Filename Format supports Suffix or " +
                                     "Prefix definition. Not Processing :" + type);
                }
            } else {
                // If tokenizing did not generate exactly two tokens i.e there is
                // no single value on each side of the '=' symbol, then it leads
                // to an incorrect format, and therefore log an appropriate warning.
                myLogger.warning("File Distributor : FTP Configuration : Temporary Filename (Suffix/Prefix) Format " +
                                 "not complete, would skip things not understandable.");
            }
        }
        return tmpFileName;
    }
    

    /**
     * This method will be used to connect to the alternate host
     * upon failure of connecting to Primary Host
     * @throws FtpException upon failure of connecting to Alternate Host
     * @throws LoginException 
     */
    public void connectToAlternateHost() throws FtpException, LoginException {
        // Reuses the current ftpObject with the primary host's timeout. Only LoginException is
        // caught. An FtpException propagates with no notification raised and isPrimaryHost
        // unchanged.
        try {
            // Connects with the alternate host.
            ftpObject.connect(ftpProperty.getAlternateHost(), 
                              ftpProperty.getAlternateHostPortNumber(), 
                              ftpProperty.getAlternateHostLoginName(),
                              ftpProperty.getAlternateHostLoginPassword(), 
                              ftpProperty.getTimeOutValue(),
                              myLogger);
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Connected successfully to Alternate Host " + ftpProperty.getAlternateHost());
            }
        } catch (LoginException e) {
        	// Login Failure while connecting to Alternate Host
            myLogger.severe("Login failed while connecting to Alternate Host '" +
                            ftpProperty.getAlternateHost() + "'. " + e.getMessage());

            // The partial failure is raised only after a successful alternate connection, carrying
            // the primary host name as its message.
            throw new LoginException("Login failed while connecting to Alternate Host '" +
                                     ftpProperty.getAlternateHost() + "'. " + e.getMessage());
        }

        // Since we are now not connected to Primary Host, raise appropriate
        // notification
        raiseNotification(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION, ftpProperty.getHostName());

        // Cease complete distribution failure notifications, because we have acquired
        // connection with Alternate Host.
        ceaseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION,
                          "It is possible to distribute the files on the Alternate Host.");

        // Since we are connected to the Alternate Host, 'isPrimaryHost' is set
        // to false, so the rest of the code treats the connected host as the
        // 'Alternate Host'.
        isPrimaryHost = false;
    }
    
    /**
     * This method will be used to ftp the file from disk to target host.
     * 
     * @param file to be distributed.
     * @throws FtpException 
     */
    public void ftpDistribute(File file) throws FtpException, LoginException  {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("FTP is Configured in Distributor, Trying to ftp file :" + file.getAbsolutePath());
        }
        
        // If there are any temp name formatting required, it will be done in this method
        String tmpName = getTempNameForFTP(file.getName());
       
        // The file is uploaded under the temporary name and renamed only after the put returns. On
        // failure, the worker switches to the alternate host, rebuilds the directory there and
        // retries once; a second put failure propagates.
        try {
            // Transfer the file to the Remote host
            ftpObject.put(file.getAbsolutePath(), tmpName);
        } catch (FtpException e) {
            myLogger.warning("Could not transfer the file on the Prinmary Host [" + 
                             ftpProperty.getHostName() + "]. Cause: " + e.getMessage());
            
            // If transferring the file on the Primary Host fails, we can switch to
            // the Alternate Host and create a remote directory there and transfer
            // the file over there.
            switchToAlternateHost(e);
            try {
                // Create remote directory on the remote Host
                createRemoteDirectory();
                
                // Put the temp name on the Remote Host.
                ftpObject.put(file.getAbsolutePath(), tmpName);
            } catch (ActivitySetupException e1) {
                // Converted so the caller handles a single FTP failure type.
                throw new FtpException(e1.getMessage());
            }
            // Logged only on the retry path.
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Successfully transferred the file (" + file.getAbsolutePath() +")on Target Machine as :" + tmpName);
            }
        }

        // If we would have not defined a temp name, we did not do FTP renaming and so
        // we do not have to rename it back to the original name, it is already the same.
        // however, if we would have formatted, which would have generated a 
        // newly formatted name, which was completely used for the put, and this
        // will have to be converted back to the original name.
        if (ftpProperty.getTempFileNameAppendValue().length() != 0) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Since renaming was done for ftp, therefore setting back the original name after completion.");
            }
            // The rename runs on whichever host received the file. A rename failure propagates as
            // FtpException.
            ftpObject.rename(tmpName, file.getName());
        }   
    }

    /**
     * This method will be used when we try to switch to alternate host upon failure
     * of file transfer.
     * @param e Exception which we encountered while trying to transfer file onto
     * the Primary Host
     * @throws FtpException
     * @throws LoginException 
     */
    private void switchToAlternateHost(Exception e) throws FtpException, LoginException {
        // Only a worker connected to the primary host may switch. On the alternate host there is
        // no further fallback, so the original error is re-thrown as an FtpException.
        if (isPrimaryHost) {
            // The primary session is released before ftpObject is replaced.
            disconnectFTPConnection();
            if (ftpProperty.isAlternateFTP()) {
                
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("FTP Initialization for Alternate Host Started.");
                }

                // Initializes the FTPObject corresponding to the Alternate Host
                if (ftpProperty.isStandardFtpRequired()) {
                    // Unlike initialiseFTP, there is no plain FTP fallback here. With neither flag
                    // set, the existing ftpObject is reused.
                    ftpObject = new FTPObject("FTP", myLogger);
                } else if(ftpProperty.isSFtpRequired()) {
                    ftpObject = new FTPObject("SFTP", myLogger);
                } 
                
                // Connects to the Alternate Host
                connectToAlternateHost();

                // Set the mode (ASCII or BINARY) on the Alternate Host on the
                // FTPObject corresponding to the Alternate Host
                if(ftpProperty.isMode() == false) {                
                    ftpObject.setType(ASCII_MODE);
                }else {
                    ftpObject.setType(BINARY_MODE);
                }
            } else {
                throw new FtpException(e.getMessage());
            }
        } else {
            throw new FtpException(e.getMessage());
        }        
    }
    
    
    /**
     * This method will be used to cease raised notification
     * @param localNotificationId
     * @param message
     */
    private void ceaseNotification(final String localNotificationId, final String message) {
        // Sends a cease only when the matching raise flag is set, then clears it, so repeated
        // ceases send nothing. An unknown id does nothing.
        if (localNotificationId.compareToIgnoreCase(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION) == 0 && comDistFailureFlag == true) {
            int notificationID = NotificationId.getNotificationId("COMPLETE_DISTRIBUTION_FAILURE_CEASE");
            Services.notify(activityName, notificationID, message, "");
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Complete Distribution failure ceased:" + message);
            }
            comDistFailureFlag = false;
        }
        if (localNotificationId.compareToIgnoreCase(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION) == 0 && partialDistFailureFlag == true) {
            int notificationID = NotificationId.getNotificationId("PARTIAL_DISTRIBUTION_FAILURE_CEASE");
            Services.notify(activityName, notificationID, message, "");
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Partial Distribution failure ceased:" + message);
            }
            partialDistFailureFlag = false;
        }
    }    
    
    /**
     * This method raises the notification by checking the passing notification ID.
     * Once a notification is raised, a 'cease notification' can be triggered and the
     * two are synergised with an 'active-cease' pair.
     *  
     * @param localNotificationId ID for a notification generated
     * @param message Message for a notification generated
     */
    public void raiseNotification(final String localNotificationId, final String message) {

        // Always sends, even when the notification is already active, and sets the flag so a later
        // cease is sent. An unknown id does nothing.
        if (localNotificationId.compareToIgnoreCase(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION) == 0) {
            int notificationID = NotificationId.getNotificationId("COMPLETE_DISTRIBUTION_FAILURE");
            Services.notify(activityName, notificationID, message, "");
            myLogger.severe("Complete Distribution failure :" + message);
            comDistFailureFlag = true;
        }
        if (localNotificationId.compareToIgnoreCase(PARTIAL_DISTRIBUTION_FAILURE_NOTIFICATION) == 0) {
            int notificationID = NotificationId.getNotificationId("PARTIAL_DISTRIBUTION_FAILURE");
            Services.notify(activityName, notificationID, message, "");
            myLogger.severe("Partial Distribution failure :" + message);
            partialDistFailureFlag = true;
        }
    }
    
    /**
     * Returns the current date and time as per the format
     * @return date and time in specified format.
     */
    private static String getDate(String str) {
        // str is a SimpleDateFormat pattern applied to the current time in the default zone. An
        // invalid pattern throws IllegalArgumentException, and "yyyyMMdd" gives eight digits.
        SimpleDateFormat formatter = new SimpleDateFormat(str);
        return formatter.format(new Date());
    }
}
