/*
 * Runs batches of file distribution on one background thread that the constructor starts. Callers
 * put a trigger on a queue, and each trigger except CLEAN_UP starts a pass of distribute(). A pass
 * lists the working directory, compresses each file in standalone mode and sends it through the
 * FTP worker when FTP is configured. It then moves the file to the disk-distribution directory or
 * deletes it. An FTP failure calls retry(), which sleeps and calls distribute() again; cleanUp()
 * stops the loop and waits for the thread to end.
 */
package cmg.stdapp.distributor.worker;

import cmg.protocols.ftp.FtpException;
import cmg.services.Services;
import cmg.stdapp.distributor.counter.DistributorCounterHandler;
import cmg.stdapp.distributor.worker.helper.FileUtils;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.exception.LoginException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class DistributorWorker {

	private DistributorProperty property;
	/**
	 * Holds at most one pending trigger, because notifyDistribution(Integer) adds only to an empty
	 * queue; the worker reads only whether a value equals CLEAN_UP, so STANDALONE_FTP and
	 * STANDARD_FTP both just start a pass.
	 */
	private LinkedBlockingQueue<Integer> triggerQueue = new LinkedBlockingQueue<Integer>();
	private Thread distributorWorkerInstance;
	/**
	 * Cleared by cleanUp() or by a CLEAN_UP trigger; it is checked before each file, after each
	 * retry sleep and by the worker loop, so a stop takes effect at the next of those points.
	 */
	private boolean doProcessing = true;
	public static final int STANDALONE_FTP = 0;
	public static final int STANDARD_FTP = 1; 
	public static final int CLEAN_UP = 100;
	private static final String COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION = "DISTRIBUTION_FAILURE";
	
	private SubComponentLogger subComponentLogger;
	
	/**
	 * Counts failed passes in a row; it is set back to 0 after each file sent by FTP and compared
	 * with getRetries() in retry().
	 */
	private int actualRetryCount;
	/**
	 * Set when retries run out, so the next file sent raises the recovered notification once and
	 * clears it.
	 */
	private boolean isFTPDistributionFailed;
	private final DistributorCounterHandler counterHandler;
	
	public DistributorWorker(DistributorProperty property, SubComponentLogger subComponentLogger, FileUtils fileUtils, DistributorCounterHandler counterHandler) {
		this.property = property;
		this.subComponentLogger = subComponentLogger;
		this.fileUtils = fileUtils;
		this.counterHandler = counterHandler;
		initialize();
	}

	void distribute() {
		File[] inputFileList;
		File file;
		// Makes reInitializeFTP() run at most once per pass and only when a non-directory file
		// exists, so an empty listing never calls it.
		boolean ftpReInitialized = false;
		try {
			inputFileList = fileUtils.listFiles(property.getDirectoryPath(), !property.isStandaloneFTP(), property.getFilePattern());
			
			for (File inputFile : inputFileList) {
				file = inputFile;

				//Stop is invoked and cleanup is in progress
				if( !this.doProcessing) {
					return;
				}
				if (!file.isDirectory()) {
					if (property.isFtpDistributionRequired() && !ftpReInitialized) {
						property.getFtpWorker().reInitializeFTP();
						ftpReInitialized = true;
					}
					if(property.isStandaloneFTP()) {
						// In standalone mode the compressed file replaces the listed one and is
						// the file sent and then moved or deleted.
						file = fileUtils.compressFile(property.getCompressionType(), file.getParent(),file.getName());
					}
					//Distribute to remote sites through FTP if configured
					if (property.isFtpDistributionRequired()) {
						// An FtpException here ends the pass before moveFromWorkingDirectory, so
						// this file and the rest stay in the working directory for the next pass.
						property.getFtpWorker().ftpDistribute(file);
						if(this.isFTPDistributionFailed) {
							Services.notify(NotificationId.FILE_TRANSFER_THROUGH_FTP_RECOVERED,
									"File transfer to FTP server recovered.");
							this.isFTPDistributionFailed = false;
						}
						this.actualRetryCount = 0;
					}
					moveFromWorkingDirectory(file);
					logInFiner("Finished Distribution of file " + file.getName());
				}
			}
		} catch (FtpException f) {
			subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, f.getMessage(), f);
			// Retry runs inside this catch, so a nested pass and its finally block finish before
			// this pass's finally block runs.
			retry();
		} catch (IOException io) {
			subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "IO Exception: " + io.getMessage(), io);
		} catch (NullPointerException n) {
			subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "Encountered Null Pointer. Possible Cause: Not able to access working directory. Detail:" + n.getMessage(), n);
		} catch (LoginException le) {
			// A login failure raises a notification but does not retry or change actualRetryCount.
			property.getFtpWorker().raiseNotification(COMPLETE_DISTRIBUTION_FAILURE_NOTIFICATION, "Login Failure: "+le.getMessage());
		}finally {
			// Runs on every exit, including the early return on stop, so the connection is
			// released after each pass.
			if (this.property.isFtpDistributionRequired()) {
				logInFiner("Release of FTP Connection after each round of file transfer is configured. Therefore releasing FTP connection.");
				property.getFtpWorker().disconnectFTPConnection();
			}
		}
	}

	/**
	 * Either moves the file and counts a disk success or deletes it; no FTP-only outcome keeps the
	 * file.
	 */
	private void moveFromWorkingDirectory(File file) throws IOException {
		if (property.isDiskDistributionRequired()) {
			fileUtils.move(file, property.getDiskDistributionDirPath());
			counterHandler.increaseDiskDistributionSuccessCount();
		} else {
			logInFiner("Completed FTP/Disk Operation that were configured successfully." +
					" Therefore Deleting file " + property.getDirectoryPath() + File.separator + file);
			fileUtils.deleteFile(file);
		}
	}

	private void logInFiner(String message) {
		if(subComponentLogger.getLogger(SubComponent.Communication).isLoggable(Level.FINER)) {
			subComponentLogger.getLogger(SubComponent.Communication).finer(message);
		}
	}

	/**
	 * Recursive with distribute(); each file sent resets the count, so the passes between two files
	 * sent are bounded by getRetries(). With 3 retries and 5 seconds, up to 3 more passes run 5
	 * seconds apart, and the fourth failure in a row notifies.
	 */
	private void retry() {
		try {
			// Pre-increment: with getRetries() of 0, the first failure goes straight to the
			// failure notification.
			if (++actualRetryCount <= property.getRetries()) {
				// The interval is in seconds; the sleep blocks the worker thread, so queued
				// triggers wait until it ends.
				Thread.sleep(property.getRetryInterval() * 1000);
				if( !this.doProcessing) {
					return;
				}
				subComponentLogger.getLogger(SubComponent.Communication).log(Level.FINER,
						"FTP distribution failed. Retrying again. Retry no. " + actualRetryCount);
				distribute();				
			} else {
				Services.notify(NotificationId.FILE_TRANSFER_THROUGH_FTP_FAILED, "Couldn't transfer files to FTP Server");
				this.isFTPDistributionFailed = true;
				subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE,
						"FTP distribution completely failed even after several retries. ");
			}
		} catch (InterruptedException e) {
			subComponentLogger.getLogger(SubComponent.Communication).log(Level.SEVERE, "Thread couldn't sleep", e);
		}
	}
	
	private Runnable distributorWorker = new Runnable() {
		@Override
		public void run() {
			int ftpType = 0;
			while (doProcessing) {
				try {
					ftpType = triggerQueue.take();
					// Any value except CLEAN_UP starts a pass; CLEAN_UP ends the loop without
					// running one.
					if (ftpType != CLEAN_UP) {
						distribute();
					} else {
						doProcessing = false;
						break;
					}
				} catch (InterruptedException e) {
					if(subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)){
						subComponentLogger.getLogger(SubComponent.Workflow).finer(Thread.currentThread().getName() + " interrupted." );
					}
				}
			}
			if(subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)){
				subComponentLogger.getLogger(SubComponent.Workflow).finer(Thread.currentThread().getName() + " stopped." );
			}
		}
	};
	private FileUtils fileUtils;

	private void initialize() {
		distributorWorkerInstance = new Thread(distributorWorker, "Distributor-BE Distributor Worker");
		distributorWorkerInstance.start();
		// Runs after the thread has started, so a trigger can be handled before the counter is
		// loaded.
		if(this.property.isDiskDistributionRequired ()) { //load disk distribution counter to note non distributed file, if any.
			counterHandler.initializeDiskDistributionCounter(this.property);
		}
	}

	/**
	 * Clears doProcessing first, so a pass in progress stops at its next file, then waits for the
	 * worker thread to end.
	 */
	public void cleanUp() {
		this.doProcessing = false;
		notifyDistribution(CLEAN_UP);
		
		try {
			distributorWorkerInstance.join();
		} catch (InterruptedException e) {
			subComponentLogger.getLogger(SubComponent.Workflow).severe("Clean up: thread interrupted while waiting for file distributor worker to die");
		}
	}

	/**
	 * Runs a pass on the calling thread, not the worker thread, and sidesteps the queue.
	 */
	public void notifyDistribution() {
		distribute();
	}

	public void notifyDistribution(Integer ftpType) {
		// Drops a trigger when one is already waiting; each pass lists the whole directory, so one
		// waiting pass also picks up files that arrive meanwhile.
		if (triggerQueue.size() == 0) {
			triggerQueue.add(ftpType);
		}
	}
}
