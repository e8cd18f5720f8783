/*
 * Polls a remote FTP directory on a background thread and turns each line of matching files into a
 * workflow transaction. localInitialize reads the profile, derives the request pacing, prepares
 * the local folder and builds the remote path; activate then starts the IntercomInitiator thread.
 * On each pass the thread connects if needed, lists the remote directory, and for every name
 * starting with the configured prefix downloads it, deletes the remote copy, splits each line into
 * named parameters and begins one MasterTransaction per line, deleting the local copy once the
 * whole file is read. The ftp field is created by the thread and closed by localCleanup, which
 * stops the thread before logging out.
 */
package cmg.stdapp.intercom.front;

import cmg.protocols.ftp.FtpException;
import cmg.protocols.ftp.FtpGet;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.intercom.front.profiles.IntercomFrontProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Works as a workflow's initial activity; each transaction it starts carries an
 * IntercomFrontRequest, whose signature is the one listed by listSupportedSignatures.
 */
public final class IntercomFront extends AbstractInitialActivity implements MapOutput {
  /**
   * Read once in localInitialize for the scalar settings, but poll interval, parameter list and
   * delimiter are read from it again on every pass or line.
   */
  IntercomFrontProfile intercomFrontProfile;
  /**
   * Built in localInitialize as the var path plus intercom/front; downloaded files are stored and
   * read here under their remote names.
   */
  private String localDirPath;
  private File localDir;
  /**
   * Set by verifyRemoteDirectory; used both as the directory to change into and as the argument to
   * listFiles.
   */
  private String ftpDirPath;
  /**
   * Replaced at the start of run and again by every createFTPConnection call; localCleanup reads
   * it from the stopping thread to log out and disconnect.
   */
  private FtpGet ftp;
  private Logger workFlowLogger;
  private Logger initializationAndCleanupLogger;
  private Logger messageProcessingLogger;
  private Logger communicationLogger;
  private IntercomInitiator intercomInitiator;
  private String filePrefix;
  private int timeout;
  /**
   * These defaults only apply until localInitialize overwrites them from the profile;
   * congestionRetries counts extra attempts per line and congestionTimeout is the sleep in ms
   * between them.
   */
  private int congestionRetries = 10;
  private int congestionTimeout = 100;
  /**
   * Stays 0 unless the profile rate is positive, so it acts as the switch that turns pacing on.
   */
  private float requestDelay = 0;
  /**
   * Records per second used for pacing; with a rate of 0 pacing is skipped because requestDelay
   * stays 0.
   */
  private int maxTPS = 0;

  /**
   * Passed to every FtpGet this class creates.
   */
  private boolean useNewLineInData = false; 

  /**
   * Loggers are set first because every later step logs through them; a missing server name or an
   * unusable local folder throws ActivitySetupException. No FTP connection is made here; the
   * polling thread opens it on its first pass.
   */
  protected void localInitialize() throws ActivitySetupException {
    // standard things.
    initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
    workFlowLogger = getLogger(SubComponent.Workflow);
    messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
    communicationLogger = getLogger(SubComponent.Communication);
    if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E starting Initialization.");
    }
    // get profile.
    intercomFrontProfile = getSystem().getProfile(IntercomFrontProfile.class);
    // For example a var path of /var/app gives /var/app/intercom/front on a Unix-like system.
    localDirPath = Services.getVarPath() + File.separator + "intercom" + File.separator + "front";
    filePrefix = intercomFrontProfile.filePrefix.getValueAsString();
    timeout = intercomFrontProfile.ftpConnectionTimeout.getIntValue();
    congestionRetries = intercomFrontProfile.congestionRetries.getIntValue();
    congestionTimeout = intercomFrontProfile.congestionTimeout.getIntValue();
    useNewLineInData = intercomFrontProfile.useNewLineCharInDataCommands.getBooleanValue();
    if(intercomFrontProfile.maxRequestRate.getIntValue().intValue() > 0) {
      // Float division keeps any positive rate above zero, so a rate of 4 gives 250.0 and a rate
      // of 2000 gives 0.5. processFile only tests this value for being above zero; the pacing
      // itself is computed from maxTPS.
      requestDelay = 1000f / intercomFrontProfile.maxRequestRate.getIntValue().intValue();
    }
    // Assigned even for zero or negative rates, but those leave requestDelay at 0 so the value is
    // never divided by.
    maxTPS = intercomFrontProfile.maxRequestRate.getIntValue();
    if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E request delay set to " + requestDelay + " ms.");
    }    
    // Set up the local and remote directories.
    verifyLocalDirectory();
    verifyRemoteDirectory();
    if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E has been initialised successfully.");
    }
  }

  /**
   * The logger null checks let cleanup run even when localInitialize never got as far as creating
   * loggers.
   */
  protected void localCleanup() {
    if (initializationAndCleanupLogger != null && initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E localCleanup has started.");
    }
    // The thread is told to stop before the connection is closed, so it is no longer meant to
    // start new FTP work; terminate does not wait for the thread to end.
    if (intercomInitiator != null) {
      intercomInitiator.terminate();
      intercomInitiator = null;
    }
    if (ftp != null) {
      // logout is in a try with disconnect in finally, so the socket is closed even when logout
      // throws.
      try {
        try {
          ftp.logout();
        } finally {
          ftp.disconnect();
        }
        // The cease notification is sent only when both logout and disconnect complete without an
        // IOException.
        Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_CONN_CEASE"),
            "Cease due stop.", "");
      } catch (IOException e) {
        Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_FILE_ERROR"),
            "Error when trying to logout or disconnectin FTP", "");
        initializationAndCleanupLogger.severe("Error when trying to logout or disconnect; " + e.getMessage());
      }
    }
    if (initializationAndCleanupLogger != null && initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E localCleanup has finished.");
    }
  }

  /**
   * Starts a thread only when none is held, so repeated calls do nothing; after deactivate the
   * field is null and the next activate starts a fresh thread.
   */
  public void activate() throws ActivitySetupException {
    if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E activate has started.");
    }
    if (intercomInitiator == null) {
      intercomInitiator = new IntercomInitiator();
      intercomInitiator.start();
    }
    if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E activate has finished.");
    }
  }

  /**
   * Stopping is the same work as cleanup: end the thread and close FTP.
   */
  public void deactivate() {
    if (initializationAndCleanupLogger != null && initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E deactivate has be started.");
    }
    localCleanup();
    if (initializationAndCleanupLogger != null && initializationAndCleanupLogger.isLoggable(Level.FINER)) {
      initializationAndCleanupLogger.finer("Intercom F-E deactivate has finished.");
    }
  }

  /**
   * Transaction outcomes are not tracked; the source file line has already been consumed when the
   * transaction began.
   */
  public void transactionFinished(Transaction transaction) {
  }

  public void transactionTimeout(Transaction transaction) {
  }

  public void transactionFailed(Transaction transaction) {
  }

  /**
   * Returns SUCCESS without reading the transaction; work enters the workflow from the polling
   * thread, not through this method.
   */
  protected ProcessingResults localProcess(Transaction transaction) {
    if (messageProcessingLogger.isLoggable(Level.FINER)) {
      messageProcessingLogger.finer("localProcess of the Intercom F-E started.");
    }

    return ProcessingResults.SUCCESS;
  }

  /**
   * With serverName fe1 the path becomes /var/opt/mediation/MMStorage/fe1/intercom; only an empty
   * name is rejected.
   */
  private void verifyRemoteDirectory() throws ActivitySetupException {
    String serverName = intercomFrontProfile.serverName.getValueAsString();
    if (serverName.length() > 0) {
      ftpDirPath = "/var/opt/mediation/MMStorage/" + serverName + "/intercom";
      if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
        initializationAndCleanupLogger.finer("Intercom Front End would look for files in location :"
            + ftpDirPath + " on the F/E Server.");
      }
    } else {
      throw new ActivitySetupException("F/E Servername not set in the profile. It is required for "
          + "finding the location of files on the F/E Server.");
    }
  }

  /**
   * An existing folder must be writable; a missing one is created with any missing parents. If the
   * path exists as a plain file, isDirectory is false and mkdirs fails, so setup throws.
   */
  private void verifyLocalDirectory() throws ActivitySetupException {
    localDir = new File(localDirPath);
    if (localDir.isDirectory()) {
      if (!localDir.canWrite()) {
        throw new ActivitySetupException("Unable to write to " + localDir.getAbsolutePath());
      }
    } else {
      initializationAndCleanupLogger
          .warning("Local Directory for Intercom FE does not exist. Creating directory ["
              + localDir.getAbsolutePath() + "]");
      if (!localDir.mkdirs()) {
        throw new ActivitySetupException("Unable to create Local Directory "
            + localDir.getAbsolutePath());
      }
    }
  }

  /**
   * Each call starts from a new FtpGet so no state from a dropped session is reused. Every failure
   * goes through logError, which throws, so login only runs after a positive connect and the
   * directory change only after a successful login.
   */
  private void createFTPConnection() throws ActivitySetupException {
    ftp = new FtpGet(timeout, useNewLineInData, communicationLogger);

    try {
      if (!ftp.connect(intercomFrontProfile.ftpAddress.getValueAsString(), intercomFrontProfile.ftpPort.getIntValue()
          .intValue())) {
        logError("FTP Connection could not be established. Reason: No positive response from server on connection establishment.");
      }

      if (ftp.login(intercomFrontProfile.ftpUser.getValueAsString(), intercomFrontProfile.ftpPassword
          .getValueAsString())) {
        // Sends the same cease notification id that cleanup uses, here once login succeeds.
        Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_CONN_CEASE"),
            "Communication established.", "");
      } else {
        logError("FTP Login failed. Login information incorrect. Reason: Userid or Password incorrect.");
      }
    } catch (UnknownHostException e) {
      logError("Unknown Host: " + intercomFrontProfile.ftpAddress.getValueAsString() + ". Reason:"
          + e.getMessage());
    } catch (IOException e) {
      logError("Communication could not be established. Reason:" + e.getMessage());
    }
    if (communicationLogger.isLoggable(Level.FINER)) {
      communicationLogger.finer("Connected successfully to F/E Server using FTP protocol.");
    }

    try {
      // downloadFile and deleteFile are later given bare file names, so they depend on this change
      // into ftpDirPath.
      if (ftp.changeDirectory(ftpDirPath)) {
        if (communicationLogger.isLoggable(Level.FINER)) {
          communicationLogger.finer("Changed directory on Remote Server to " + ftpDirPath);
        }
      } else {
        logError("Unable to change directory to [" + ftpDirPath + "] on the remote (F/E) server.");
      }
    } catch (IOException e) {
      logError("Unable to change directory to [" + ftpDirPath + "] on the remote (F/E) server. Reason:"
          + e.getMessage());
    }
  }

  /**
   * Never returns normally: it raises a notification, logs at SEVERE and throws, which aborts the
   * caller at that step.
   */
  private void logError(String errorMessage) throws ActivitySetupException {
    Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_CONN_ERROR"),
        errorMessage, "");
    communicationLogger.severe(errorMessage);
    throw new ActivitySetupException(errorMessage);
  }

  public Collection<SignatureMetaData> listSupportedSignatures() {
    return Arrays.asList(new SignatureMetaData[] { IntercomFrontRequest.REQ_SIGNATURE_INTERCOM });
  }

  /**
   * Runs the poll loop on its own thread; isAlive is volatile because terminate writes it from
   * another thread while run, processFile and the retry loop read it.
   */
  private class IntercomInitiator extends Thread implements ServiceInitiator {
    // flag to know when to stop the thread from running.
    private volatile boolean isAlive = true;

    /** The thread body. */
    public void run() {
      // A fresh client is not logged in, so the first pass goes straight to createFTPConnection.
      ftp = new FtpGet(timeout, useNewLineInData, communicationLogger);
      boolean fileReceived;
      while (isAlive) {
        try {
          if (workFlowLogger.isLoggable(Level.FINER)) {
            workFlowLogger
                .finer("Intercom Activity has started its execution : Reason (Activity just started or wait interval just finished.)");
          }
          // reopen the ftp connection if closed.
          if (!ftp.isLoggedIn()) {
            // A failed reconnect is only logged; the listing is then skipped, the pass sleeps for
            // the poll interval, and the next pass tries again.
            try {
              if (communicationLogger.isLoggable(Level.FINER)) {
                communicationLogger
                    .finer("During execution found FTP connection to be closed. Therefore trying once to reconnect...");
              }
              createFTPConnection();
              if (communicationLogger.isLoggable(Level.FINER)) {
                communicationLogger
                    .finer("Intercom F-E was able to restore the FTP connection. Therefore check for files on remote server can be done.");
              }
            } catch (ActivitySetupException a) {
              communicationLogger
                  .severe("At start of Intercom FE execution found FTP connection closed. Retry-ed to connect but failed. Therefore can not continue.");
            }
          }
          // Stays empty when not logged in or when listing fails, which sends the pass to the
          // sleep.
          String filesInDirectory = "";
          if (ftp.isLoggedIn()) {
            try {
              filesInDirectory = ftp.listFiles(ftpDirPath);
              if (communicationLogger.isLoggable(Level.FINER)) {
                communicationLogger.finer("List of files received from Remote Server is :"
                    + filesInDirectory);
              }
            } catch (IOException e) {
              // Dropping the connection after a listing error makes the next pass re-check
              // isLoggedIn before listing again.
              ftp.disconnect();
              communicationLogger
                  .severe("Failed to get the list of files from the remote server, disconnecting.\nReason:"
                      + e.getMessage());
            }
          }
          // Reset on every pass so a sleep follows any pass that handled no file.
          fileReceived = false;
          //fileReceived is true if we have processed a file in this loop.
          if (filesInDirectory.length() > 0) {
            //if we have files in the directory then process them
            if (filesInDirectory.contains(filePrefix)) {
              // process only those files which have the required prefix.
              int lastIndex = 0;
              boolean lastFile = false;
              // Walks the listing one newline-separated entry at a time; for "a/IC_1\nb/IC_2" the
              // first entry ends at index 6 giving "a/IC_1", lastIndex becomes 7, and the second
              // entry has no newline so it takes the rest and ends the walk.
              while (!lastFile && isAlive) {
                int endIndex = filesInDirectory.indexOf('\n', lastIndex);
                String tempFilePath;
                if (endIndex > -1) {
                  tempFilePath = filesInDirectory.substring(lastIndex, endIndex);
                } else {
                  // this is the last file.
                  tempFilePath = filesInDirectory.substring(lastIndex);
                  lastFile = true;
                }
                // so we have the complete path to the filename.
                // we need to strip off the path alone to remain with the filename.
                String tempFileName;
                // Keeps only the part after the last slash, so "a/IC_1" becomes "IC_1"; an entry
                // without a slash is used whole.
                int startIndex = tempFilePath.lastIndexOf('/');
                if (startIndex > -1) {
                  tempFileName = tempFilePath.substring(startIndex + 1);
                } else {
                  tempFileName = tempFilePath;
                }

                // Strip new line and carriage return chars
                tempFileName = tempFileName.replaceAll("\\r|\\n", "");

                //now we have just the filename, 
                if (workFlowLogger.isLoggable(Level.FINER)) {
                  workFlowLogger.finer("Analysing filename :" + tempFileName);
                }
                // The prefix must be at position 0, so with prefix IC the name IC_1 matches but
                // X_IC does not, even though the contains test above let the listing through.
                if (tempFileName.indexOf(filePrefix) == 0) {
                  if (workFlowLogger.isLoggable(Level.FINER)) {
                    workFlowLogger.finer("Filename :" + tempFileName
                        + " matches our filename prefix criteria of [" + filePrefix
                        + "]. Trying to process the file.");
                  }
                  // processFile removes the remote copy before reading, so after a read failure
                  // the only copy is the local one.
                  boolean isFileProcessed = processFile(tempFileName);
                  if (!isFileProcessed) {
                    if (!isAlive) {
                      messageProcessingLogger.severe("Failed to process file [" + tempFileName
                          + "] fully due to configuration being stopped.");
                      messageProcessingLogger.severe("The file is still present in location ["
                          + localDirPath + "] and would require manual correction. Delete the "
                          + "records that have been processed. After which it should be moved to "
                          + "remote server so as to be processed again.");
                      // Stopping here leaves the rest of this listing unhandled; those files stay
                      // on the remote server for a later pass.
                      break;
                    } else {
                      messageProcessingLogger.severe("Failed to process file [" + tempFileName
                          + "] fully. Above few lines should tell about the place where we failed.");
                      messageProcessingLogger.severe("The file is still present in location ["
                          + localDirPath + "] and would require manual correction. Correct the "
                          + "erroneous record and delete all records above it which are correct as "
                          + "they have been processed.");
                      messageProcessingLogger.severe("after which it should be moved to remote server "
                          + "so as to be processed correctly.");
                      break;
                    }
                  } else {
                    if (messageProcessingLogger.isLoggable(Level.FINER)) {
                      messageProcessingLogger.finer("File [" + tempFileName
                          + "] processed successfully. Therefore would now try and delete it.");
                    }
                    //delete the file now. 
                    deleteLocalFile(tempFileName);
                    // Skips the sleep so the next listing follows at once while files keep
                    // arriving.
                    fileReceived = true;
                  }
                } else {
                  if (workFlowLogger.isLoggable(Level.FINER)) {
                    workFlowLogger.finer("Filename :" + tempFileName
                        + " does not match our filename prefix criteria of [" + filePrefix + "]");
                  }
                }
                // When the last entry had no newline endIndex is -1 and this gives 0, but lastFile
                // already ends the walk.
                lastIndex = endIndex + 1;
              }
            }
          } // processing if files in the directory

          // Not processed any file this time. So wait for a time and come back.
          if (!fileReceived) {
            // The profile value is taken as seconds, so 30 becomes 30000 ms.
            int timeToWait = intercomFrontProfile.ftpPollInterval.getIntValue().intValue() * 1000;
            if (workFlowLogger.isLoggable(Level.FINER)) {
              workFlowLogger.finer("Since no files present in the Remote F/E Server therefore waiting ["
                  + timeToWait + "] milli seconds before rechecking.");
            }
            try {
              // terminate interrupts this sleep; the loop then re-checks isAlive and exits.
              Thread.sleep(timeToWait);
            } catch (InterruptedException e) {
              if (workFlowLogger.isLoggable(Level.FINER)) {
                workFlowLogger
                    .finer("Intercom Front End was sleeping right now [wait time="
                        + timeToWait
                        + "]. Got an interrupt signal, probably the activity is being stopped or reached a congestion scenario.");
              }
            }
          }
        } catch (Exception e) {
          // Any other failure drops the connection so the next pass reconnects; the loop goes
          // round again without sleeping.
          ftp.disconnect();
          // there is always a possibility of an unknown error occurring.
          workFlowLogger.log(Level.SEVERE, "Unexpected Exception occured during execution. "
              + "Ignoring and trying again." + e.getMessage(), e);
        }
      } // while block
      // Reached only once isAlive is false.
      if (workFlowLogger.isLoggable(Level.FINER)) {
        workFlowLogger
            .finer("Exiting out of IntercomInitiator Thread which was fetching the files from the remote server.");
      }
    }

    /**
     * Returns true only when the file was downloaded and removed remotely, opened locally and read
     * to its end with every line accepted. Each return after the reader is opened closes it first.
     */
    private boolean processFile(String fileName) {
      boolean endOfFile = false;
      String line = null;
      BufferedReader bufferedReader = null;
      try {
        if (workFlowLogger.isLoggable(Level.FINER)) {
          workFlowLogger.finer("Trying to ftp file [" + fileName + "] from remote server and "
              + "removing it if successful.");
        }
        // logRuntimeError has already reported the cause, so the FtpException is only turned into
        // false.
        moveFileFromRemoteToLocal(fileName);
      } catch (FtpException f) {
        //do nothing here, since in any case we want to retry.
        return false;
      }
      try {
        // FileReader decodes with the platform default charset.
        bufferedReader = new BufferedReader(new FileReader(localDirPath + File.separator + fileName));
      } catch (FileNotFoundException e) {
        Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_FILE_ERROR"),
            "File: " + localDirPath + File.separator + fileName + " not found.", "");
        messageProcessingLogger.severe("The file " + fileName + " fetched by FTP is not found. "
            + "Reason: " + e.getMessage());
        return false;
      }

      if (messageProcessingLogger.isLoggable(Level.FINER)) {
        messageProcessingLogger.finer("We have the file [" + fileName
            + "] on the local server. Trying to read it.");
      }
      // One start time for the whole file, so pacing limits the average rate from the first record
      // on.
      long startTPS = System.currentTimeMillis();

      long countRecords = 0;

      // Checking isAlive lets terminate stop reading between lines; endOfFile then stays false and
      // the method returns false.
      while (!endOfFile && isAlive) {
        try {
          line = bufferedReader.readLine();
        } catch (IOException e) {
          Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_FILE_ERROR"),
              "File: " + localDirPath + File.separator + fileName + " could not be read.", "");
          String errorMessage = "The file " + fileName + " fetched by FTP could not be read. Reason: " + e.getMessage();
          messageProcessingLogger.severe(errorMessage);
          try { bufferedReader.close(); } catch (IOException ignored) { }
          return false;
        }
        if (line == null) {
          endOfFile = true;
        } else {
          boolean lineOk;
          try {
            if (messageProcessingLogger.isLoggable(Level.FINER)) {
              messageProcessingLogger
                  .finer("Read one line from the file. line=[" + line + "]. Would try and convert it into MapEvent.");
            }
            lineOk = false;
            int retries = 0;
            // Repeats the same line until it is accepted, the thread is stopped, or congestion
            // retries run out.
            while (!lineOk && isAlive) {
              try {
                // Incremented on every attempt, so a line retried after congestion counts more
                // than once in both the pacing target and the reported record number.
                countRecords++;
                lineOk = convertLineToMapEvent(line);

                // busy-wait to keep the record rate at or below maxTPS
                if (requestDelay > 0) {
                  // Attempt n may not finish before n*1000/maxTPS ms from the start; with maxTPS
                  // 200 the third attempt spins until 15 ms have passed. The wait loop spins
                  // without sleeping.
                  float delayTPS = ((float) (1000 * countRecords) / maxTPS);
                  float timeDelay = System.currentTimeMillis() - startTPS;
                  while (timeDelay < delayTPS) {
                    timeDelay = System.currentTimeMillis() - startTPS;
                  }
                }
              } catch (CongestionException e) {
                // With congestionRetries 10, a line is tried up to 11 times with 10 pauses of
                // congestionTimeout ms. Rethrowing hands it to the outer catch, which reports it
                // and stops reading, so the file stays in the local folder.
                if (retries >= congestionRetries) {
                  throw e;
                } else {
                  retries++;
                  try {
                    // An interrupt ends the pause early; the retry loop then sees isAlive false if
                    // the thread is being stopped.
                    Thread.sleep(congestionTimeout);
                  } catch (InterruptedException e1) {
                    // do nothing for now.
                  }
                }
              }
            }
          } catch (CongestionException e) {
            // Reached when a line is still congested after congestionRetries retries; the file is
            // left part-processed in the local folder.
            Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_CONFIG_ERROR"),
                "Currently the system is facing congestion. activity was processing file ["
                    + fileName + "]. Reason for congestion:" + e.getMessage(), "");
            messageProcessingLogger
                .severe("Currently the system is facing congestion. activity was processing file ["
                    + fileName + "]. Reason for congestion:" + e.getMessage());
            try { bufferedReader.close(); } catch (IOException ignored) { }
            return false;
          } catch (StringIndexOutOfBoundsException a) {
            // Raised by convertLineToMapEvent when a line holds fewer delimiters than the profile
            // lists parameters.
            Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_CONFIG_ERROR"),
                "There are too few parameters specified in the file [" + fileName
                    + "] and line containing text [" + line
                    + "] as compared to parameters in the configuration. ", "");
            messageProcessingLogger
                .severe("There are too few parameters specified in the file ["
                    + fileName + "] and line containing text [" + line
                    + "] as compared to parameters in the configuration. ");
            try { bufferedReader.close(); } catch (IOException ignored) { }
            return false;
          } catch (ArrayIndexOutOfBoundsException a) {
            // Reports an index error surfacing from the line conversion, with the file and line
            // for correction.
            Services
                .notify(
                    getName(),
                    NotificationId.getNotificationId("INTERCOM_FRONT_CONFIG_ERROR"),
                    "There are too few parameters specified in the profile compared to parameters in the file ["
                        + fileName + "] and line containing text [" + line + "]", "");
            messageProcessingLogger
                .severe("There are too few parameters specified in the profile compared to parameters in the file ["
                    + fileName + "] and line containing text [" + line + "]");
            try { bufferedReader.close(); } catch (IOException ignored) { }
            return false;
          }
        }
      }
      try {
        // A close failure is only reported; it does not change the result below.
        bufferedReader.close();
      } catch (IOException e) {
        Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_FILE_ERROR"),
            "Failed to close file:" + localDirPath + File.separator + fileName, "");
        String errorMessage = "Failed to close file " + fileName + ". Reason: " + e.getMessage();
        messageProcessingLogger.severe(errorMessage);
      }

      if (endOfFile) {
        // we are ok, so return true.
        return true;
      } else {
        //we are not ok, so return false.
        if (!isAlive) {
          // The stop case gets its own report here because the other failures were already
          // reported in their catch blocks.
          messageProcessingLogger.severe(" ");
          messageProcessingLogger.severe("File [" + fileName + "] has not been processed fully. "
              + "The last processed record: " + "Record number " + countRecords
              + " containing the text [" + line + "] ");
        }
        return false;
      }
    }

    /**
     * Splits the line by the delimiter in the order of the parameter matrix, naming each value
     * after column 0 of its row. With delimiter ";" and parameters a, b, c, the line "1;2;3" gives
     * a=1, b=2, c=3; "1;2" has no delimiter after index 2, so b fails and
     * StringIndexOutOfBoundsException is thrown; "1;2;3;4" gives c="3;4" with a warning. An empty
     * matrix skips the loop and still begins a transaction.
     */
    private boolean convertLineToMapEvent(String line) throws CongestionException,
        StringIndexOutOfBoundsException, ArrayIndexOutOfBoundsException {
      MapEvent myMapEvent = getEventFactory().createEvent();
      boolean isValidMapEvent = true;
      Object[][] parameters = intercomFrontProfile.parameterList.getMatrixValue();
      // startIndex advances by the delimiter's length, so delimiters longer than one character
      // work.
      String delimiter = intercomFrontProfile.delimiter.getAsciiAsString();
      
      int startIndex = 0;
      for (int i = 0; i < parameters.length; i++) {

        int endIndex;
        if (i == parameters.length - 1) {
          // We are getting last parameter so get the index of the line length.
          endIndex = line.length();
          // Extra fields only cause a warning; they stay inside the last parameter's value.
          if(line.indexOf(delimiter, startIndex) > -1) {
            messageProcessingLogger
            .warning("The file at line containing text [" + line + "] has more parameters"
                + " separated by delimiters than what is configured in profile. "
                + "(This could be possible mis-configuration or erroneous line)");
          }
        } else {
          endIndex = line.indexOf(delimiter, startIndex);
        }

        if (endIndex == -1) {
          // the line has fewer parameters than configured; treat it as an incorrect record.
          throw new StringIndexOutOfBoundsException();
        }
        // Adjacent delimiters give an empty value rather than an error.
        String parameterValue = line.substring(startIndex, endIndex);
        if (messageProcessingLogger.isLoggable(Level.FINER)) {
          messageProcessingLogger
              .finer("Decoded one parameter from line. Adding to MapEvent ["
                  + (String) parameters[i][0] + "]=" + parameterValue);
        }
        myMapEvent.addParameter((String) parameters[i][0], parameterValue);
        startIndex = endIndex + delimiter.length();
        // One parameter was handled.
      }
      // we have parsed through all the parameters make the transaction for them.
      if (isValidMapEvent) {
        if (messageProcessingLogger.isLoggable(Level.FINER)) {
          messageProcessingLogger
              .finer("We have created the MapEvent based on the configuration and line "
                  + "read. Would now create a transaction for processing in the configuration.");
        }
        // One transaction per line, carrying this activity, its short name and the FTP client's
        // remote address.
        MasterTransaction transaction = createTransaction(new IntercomFrontRequest(this,
            getShortName(), ftp.getRemoteAddress()));
        transaction.setResponseSendFromFrontEnd(true);
        transaction.begin(myMapEvent);
        if (messageProcessingLogger.isLoggable(Level.FINER)) {
          messageProcessingLogger
              .finer("Created the transaction and initiated it for processing in following activities "
                  + "connected to Intercom FE");
        }
        return true;
      } else {
        return false;
      }
    }

    /**
     * Sets the flag before interrupting so that a thread woken from a sleep sees it cleared.
     */
    public void terminate() {
      isAlive = false;
      interrupt();
    }

    public String getIdentifier() {
      return "Intercom F-E";
    }

    /**
     * A SecurityException or NullPointerException from the delete is reported as a file error and
     * the method still returns normally.
     */
    private void deleteLocalFile(String fileName) {
      try {
        File file = new File(localDirPath + File.separator + fileName);
        file.delete();
      } catch (NullPointerException e) {
        Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_FILE_ERROR"),
            "Failed to delete file:" + localDirPath + File.separator + fileName, "");
        workFlowLogger.severe("Unable to delete the file [" + localDirPath + File.separator
            + fileName + "]. Error message: " + e.getMessage());
      } catch (SecurityException e) {
        Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_FILE_ERROR"),
            "Failed to delete file:" + localDirPath + File.separator + fileName, "");
        workFlowLogger.severe("Unable to delete the file [" + localDirPath + File.separator
            + fileName + "]. Error message: " + e.getMessage());
      }
      if (workFlowLogger.isLoggable(Level.FINER)) {
        workFlowLogger.finer("Deleted file [" + fileName + "] successfully.");
      }
    }

    /**
     * The remote delete is reached only after a successful download, because every failure goes
     * through logRuntimeError, which throws. A download returning false also drops the connection
     * so the next pass reconnects.
     */
    private void moveFileFromRemoteToLocal(String fileName) throws FtpException {
      boolean statusDown;

      try {
        statusDown = ftp.downloadFile(fileName, localDirPath + File.separator + fileName);
        if (!statusDown) {
          // at this point something went wrong
          ftp.disconnect();
          logRuntimeError("FTP command for file download returned false meaning FTP failed.");
        }
      } catch (IOException e) {
        logRuntimeError("An error occurred when trying to download the file [" + fileName
            + "]. Error message: " + e.getMessage());
      }
      if (workFlowLogger.isLoggable(Level.FINER)) {
        workFlowLogger.finer("Download of file [" + fileName + "] from remote server to local "
            + "successful.");
      }

      try {
        if (!ftp.deleteFile(fileName)) {
          logRuntimeError("Could not delete the file [" + fileName + "]. Delete command returned "
              + "status false.Probably due to insufficient permission.");
        }
      } catch (IOException io) {
        logRuntimeError("Could not delete the file [" + fileName + "]. "
            + "Probably due to insufficient permission.Reason:" + io.getMessage());
      }
      if (workFlowLogger.isLoggable(Level.FINER)) {
        workFlowLogger.finer("Delete of file [" + fileName + "] on remote server successful.");
      }
    }

    /**
     * Mirrors logError but throws FtpException, which processFile catches and turns into false.
     */
    private void logRuntimeError(String errorMessage) throws FtpException {
      Services.notify(getName(), NotificationId.getNotificationId("INTERCOM_FRONT_CONN_ERROR"),
          errorMessage, "");
      communicationLogger.severe(errorMessage);
      throw new FtpException(errorMessage);
    }
  } // end of thread class.

} // end of class
