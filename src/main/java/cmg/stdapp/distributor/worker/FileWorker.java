package cmg.stdapp.distributor.worker;

import cmg.services.Services;
import cmg.stdapp.distributor.Record;
import cmg.stdapp.distributor.counter.DistributorCounterHandler;
import cmg.stdapp.distributor.worker.helper.FileUtils;
import cmg.util.SubComponentLogger;

import cmg.util.distribution.worker.QueueingException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.util.PermissionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * 
 * Worker class for writing records to the file. 1) Constructor. 2) enqueue
 * to add records to be written. 3) cleanUp to clean up the resources. The
 * majority of the behind the scenes work happens here. Thread is started, file
 * writer and file preparator instantiated. A lock guards access to the
 * current file.
 * 
 * 
 */
public class FileWorker {

	/**
	 * Constructor to inject the objects used to write records to file.
	 * 
	 * @param fileGenerator
	 *            Handles the file operations.
	 * @param fileWriter
	 *            Utility for writing to physical file.
	 * @param filePreparatorWorker
	 *            Utility for preparing the file.
	 * @param fileProperty
	 *            File property.
	 * @param subComponentLogger
	 *            Handle handle for logging.
	 */
	FileWorker(FileGenerator fileGenerator, FileWriter fileWriter, FilePreparatorWorker filePreparatorWorker,  
			final FileProperty fileProperty, final SubComponentLogger subComponentLogger) {
		// Only stores the injected collaborators. The writer thread is not started and no sequence
		// file is opened.
		this.fileGenerator = fileGenerator;
		this.fileWriter = fileWriter;
		this.filePreparatorWorker = filePreparatorWorker;
		this.fileProperty = fileProperty;
		this.subComponentLogger = subComponentLogger;
	}
	/**
	 * Creates the worker and starts the record writer thread.
	 * 
	 * @param fileProperty
	 *            File property object
	 * @param distributorWorker
	 *            Instance of the Distributor worker thread.
	 * @param subComponentLogger
	 *            Sub component logger instance.
	 * @throws PermissionException
	 *           Thrown if the directory for the rejected records cannot be created. 
	 */
	public FileWorker(final FileProperty fileProperty, final DistributorWorker distributorWorker, 
			final SubComponentLogger subComponentLogger, final DistributorCounterHandler counterHandler) throws PermissionException {
		
			// These fields are assigned before initialize, because initialize reads all three.
			this.fileProperty = fileProperty;
			this.subComponentLogger = subComponentLogger;
			this.counterHandler = counterHandler;

			initialize(distributorWorker);
	}

	/**
	 * Creates the collaborating objects and starts the record writer thread.
	 *  
	 * @throws PermissionException 
	 *            Thrown if the directory for the rejected records cannot be created.
	 */
	private void initialize(final DistributorWorker distributorWorker) throws PermissionException {
		
			// Created first because the generator and the rejection handler need its sequence file
			// and its rejected-records path. That path is null when blocked output is not
			// required.
			fileWorkerInitializer = new FileWorkerInitializer(fileProperty, subComponentLogger);

			fileGenerator = new FileGenerator(fileProperty, subComponentLogger, 
					fileWorkerInitializer.getIniFileReference(), counterHandler);

			final CDRRejectionHandler cdrRejectionHandler = new CDRRejectionHandler(
					fileWorkerInitializer.getRejectedRecordFilePath(), subComponentLogger);

			fileWriter = new FileWriter(subComponentLogger, fileProperty, cdrRejectionHandler, counterHandler);

			filePreparatorWorker = new FilePreparatorWorker(subComponentLogger,
				fileProperty.getTemporaryDir(), fileProperty.getWorkingDirectory(),
				fileProperty.getCompressionType(), distributorWorker, new FileUtils(
						subComponentLogger));
			
			//move pending files out of the temporary directory during startup
			filePreparatorWorker.movePendingFilesFromTempDir();

			// recordWriterWorker is a field initializer, so it is already set here. The thread
			// starts only after pending files have left the temporary directory; records enqueued
			// earlier wait in the unbounded queue.
			recordWriterThreadInstance = new Thread(recordWriterWorker,
					"Distributor BE: Record Writer Worker");
			recordWriterThreadInstance.start();

			if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
					.isLoggable(Level.FINER)) {

				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
						.finer("File Writer Thread started");
			}
	}

	/**
	 * Entry point for clean up. 1) Stop thread from processing further
	 * requests. 2) Process pending entries that is still not written in the
	 * file. 3) Prepare file for distribution. 4) Save and Close the index
	 * holder iniFile used for maintaining the sequence number.
	 */
	public void cleanUp() {

		// The writer is stopped and joined first, so only the calling thread drains the rest of
		// the queue. The open file is closed only after the last records are in it.
		stopWorkerThread();
		processAllPendingRecords();
		prepareFileForDistribution();
		fileWorkerInitializer.saveAndCloseSequenceHolderIniFile();
	}

	/**
	 * Close the open file, if any, and prepare it for distribution.
	 */
	private void prepareFileForDistribution() {

		// No lock is taken because the writer thread has already been joined. This path calls
		// prepareFileForDistribution directly instead of notifyFilePreparation.
		if (fileGenerator.hasOpenFile()) {
			try {
				fileGenerator.closeFile();
				filePreparatorWorker.prepareFileForDistribution(
							fileGenerator.getFilePath(), fileGenerator.getFileName());
			
			} catch (final IOException e) {
	    		subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(
	    				Level.SEVERE,
	    				"Unexpected error occured while handling file " + fileGenerator.getFileName()
	    				+ " Error Details: " + e.getMessage(),e);
			} 
		}
		if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
				.isLoggable(Level.FINER)) {

			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
					.finer("Clean up: File moved from temporary directory for distribution");
		}

		// Runs even when the hand-off above failed.
		filePreparatorWorker.cleanUp();
	}

	/**
	 * Log message to the file.
	 * 
	 * @param message
	 *            Message to be logged.
	 */
	private void logInFiner(final String message) {
		if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(
				Level.FINER)) {

			subComponentLogger.getLogger(SubComponent.Workflow).finer(
					message);
		}

	}

	/**
	 * This method tries to write remaining records to file which is not yet
	 * written and still pending in the queue. It keeps trying to write remaining records till the
	 * queue is empty.
	 */
	private void processAllPendingRecords() {

		// An empty record still left here is written as zero records, not treated as a stop
		// signal. After an interrupt the loop retries take.
		while (queue.size() != 0) {
			try {
				if (subComponentLogger.getLogger(
								SubComponent.InitializationAndCleanup).isLoggable(
								Level.FINER)) {

					subComponentLogger
							.getLogger(SubComponent.InitializationAndCleanup)
							.finer("Clean up: Pending records found. Count = "
									+ queue.size() + " . Writing them to file.");
				}

				final Record records = queue.take();

				computeAndWriteRecords(records.getCdrRecords(), records
						.getCdrRecords().size(), records.getSource());

			} catch (final InterruptedException e) {
				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).log(
								Level.SEVERE,
								"Clean up thread has been interrupted. Clean up task may not have been completed properly. Error Details: "
										+ e.getMessage(),e);
			}
		}
	}

	/**
	 * Stops the record writer worker thread from processing further requests.
	 * 
	 * 1) Empty record is inserted into the queue. This cause the thread to
	 * stop processing further records. 2) If unable to insert into the queue.
	 * Then the thread instance is interrupted.
	 * 
	 */
	private void stopWorkerThread() {
		// An empty record list is the stop signal the writer loop looks for. Records enqueued
		// before it are still written by the writer.
		final Record record = new Record();

		record.setCdrRecords(new ArrayList<Object>());

		try {
			enqueue(record);

			if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
					.isLoggable(Level.FINER)) {

				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
						.finer("Clean up: Writer thread signalled to stop processing");
			}

		} catch (final QueueingException e1) {
			// put on this unbounded queue fails only when the calling thread is interrupted. The
			// writer clears its interrupt flag in take, so keepRunning must be false before the
			// interrupt or the loop would go on.
			keepRunning = false;
			recordWriterThreadInstance.interrupt();

			if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
					.isLoggable(Level.FINER)) {

				subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
						.finer("Clean up: Unable to signal Writer thread to stop. Interrupting it forcefully.");
			}
		}

		try {
			// If this wait is interrupted, clean-up continues while the writer may still be
			// running.
			recordWriterThreadInstance.join();
		} catch (final InterruptedException e1) {
			subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).severe(
					"Clean up: Thread interrupted");
		}

	}

	/**
	 * Adds the data into the internal queue.
	 * 
	 * @param record
	 *            Handle containing encapsulated data.
	 * @throws QueueingException
	 *             Thrown if it cannot put into queue.
	 */
	public void enqueue(final Record record) throws QueueingException {
		try {
			// The queue has no capacity limit, so put never waits for space. Callers must not
			// enqueue a record with an empty list unless they mean to stop the writer.
			queue.put(record);
		} catch (final InterruptedException e) {
			throw new QueueingException(e);
		}
	}

	private final LinkedBlockingQueue<Record> queue = new LinkedBlockingQueue<Record>();
	private SubComponentLogger subComponentLogger;
	private FileProperty fileProperty;

	private Thread recordWriterThreadInstance;
	private boolean keepRunning = true;
	/**
	 * Number of records in the current file. When the limit is non-zero, it stays below
	 * getMaxRecordPerFile after every computeAndWriteRecords call.
	 */
	private int recordCount;

	private FilePreparatorWorker filePreparatorWorker;

	public static final String CDR_FAILED = "CDR.failed";

	private FileGenerator fileGenerator;

	private FileWriter fileWriter;
	
	private int numberOfRecordsWritten;

	private FileWorkerInitializer fileWorkerInitializer;

	/**
	 * Guards the current file and recordCount between the writer thread and forceDistribution. It
	 * is reentrant because computeAndWriteRecords locks again when it recurses.
	 */
	private Lock lock = new ReentrantLock();
	
	private DistributorCounterHandler counterHandler;
	
	/**
	 * These two flags alternate, so FILE_WRITE_ERROR is sent once per run of failures and
	 * FILE_WRITE_ERROR_CEASE once after the next success.
	 */
	private boolean isPermissionAlarmToBeRaised = true;
	private boolean isPermissionAlarmToBeCeised = false;

	/**
	 * WorkerThread for processing the queued records. An empty record signals
	 * the thread to exit.
	 */
	private Runnable recordWriterWorker = new Runnable() {
		public void run() {


			// Thread.interrupted clears the flag, and so does an interrupted take. An interrupt
			// alone therefore ends the loop only once keepRunning is false.
			while (keepRunning && !Thread.interrupted()) {
				try {
					final Record record = queue.take();

					// Records queued behind the stop signal stay in the queue for
					// processAllPendingRecords.
					if (record.getCdrRecords().size() == 0) {

						logInFiner(Thread.currentThread().getName()
										+ " signalled to stop. Hence thread exiting.");
						break;
					}

					writeRecords(record);

				} catch (InterruptedException e) {
					// the loop condition decides whether to go on
				} catch (final Exception e) {
							// The error is logged and the loop continues, so one failing batch
							// does not end the thread.
							subComponentLogger.getLogger(SubComponent.Workflow).log(
								Level.SEVERE,
								"Thread name: "
										+ Thread.currentThread().getName()
										+ " Unexpected Exception occurred while processing. Cause was "
										+ e.getMessage(),e);
				} 
			}
		}
	};

	/**
	 * Method to process the file processing and rejection process based incoming
	 * records
	 * 
	 *
	 * @param cdrRecords
	 *            Data to be written to file
	 * @param numberOfRecords
	 *            Number of input records
	 * @param source
	 *            Defines if the records is coming directly from Distributor input or rejection output.  
	 */
	private void computeAndWriteRecords(final List<Object> cdrRecords, final int numberOfRecords, final int source) {
		// Equal flags are not a valid alarm state, so the initial state is restored: raise armed,
		// cease off.
		if (isPermissionAlarmToBeRaised == isPermissionAlarmToBeCeised){
			isPermissionAlarmToBeCeised =false;
			isPermissionAlarmToBeRaised= true;
		}
		try {
			// Each recursive call locks again, and its finally releases only that hold.
			lock.lock();
			logInFiner("Lock obtained by File Worker");

			// Example: 80 records in the file, 50 incoming and a limit of 100 give 130, so the
			// batch is split.
			final int totalExpectedRecords = recordCount + numberOfRecords;

			final OutputStream fileHandle = fileGenerator.getFileHandle();

			if (checkIfFileProcessingRequired(totalExpectedRecords)) {

				// Continuing the example: 20 records fit. The first 20 fill the file and the other
				// 30 go through a recursive call.
				final int recordsThatCanBeAccommodated = fileProperty
						.getMaxRecordPerFile()
						- recordCount;

				List<Object> subList = cdrRecords.subList(0,
						recordsThatCanBeAccommodated);

				numberOfRecordsWritten = fileWriter.write(subList, fileHandle);
					
				// A full write closes the file and hands it off. A short write keeps the file open
				// with its count advanced, or deletes it if it still holds nothing.
				if (numberOfRecordsWritten == subList.size()) {
					moveFileForDistribution();
				} else {
					recordCount += numberOfRecordsWritten;
					deleteUnusedFile();
				}				
					
				if (cdrRecords.size() != subList.size()) {
					subList = cdrRecords.subList(recordsThatCanBeAccommodated,
							cdrRecords.size());

					// Recursion depth grows with the batch size over the limit; each level fills
					// at most one file.
					computeAndWriteRecords(subList, subList.size(), source);
				}
			} else {
				numberOfRecordsWritten = fileWriter.write(cdrRecords, fileHandle);
				recordCount += numberOfRecordsWritten;
				deleteUnusedFile();
				

				// Source 1 closes and hands off the file after every batch that left records in
				// it, whether or not it is full.
				if (source == 1 && recordCount != 0) {
					moveFileForDistribution();
				}
			}
			
			// Sent only after an earlier failure armed it, by the first call that finishes without
			// an I/O error.
			if(isPermissionAlarmToBeCeised){
				Services.notify(NotificationId.FILE_WRITE_ERROR_CEASE, 
						   "Successfully update the file: "+ fileGenerator.getFileName()+".");
				isPermissionAlarmToBeCeised = false;
				isPermissionAlarmToBeRaised = true;
				}
		} catch (final FileNotFoundException e) {
			
    		// FileNotFoundException is an IOException, so it must be caught first. The failed
    		// batch is not put back on the queue.
    		subComponentLogger.getLogger(SubComponent.Workflow).log(
    				Level.SEVERE,
    				"Unexpected error occured while locating file " + fileGenerator.getFileName()
    				+ " Error Details: " + e.getMessage(),e);

    		if(isPermissionAlarmToBeRaised){
    			Services.notify(NotificationId.FILE_WRITE_ERROR, 
    						   "Not able to write the file: "+ fileGenerator.getFileName() +
    				           ". Either file doesn't exist or " +
    				           " you don't have file/directory access permissions.");
    			isPermissionAlarmToBeRaised = false;
    			isPermissionAlarmToBeCeised = true;
    		}
    		
		} catch (final IOException e) {
    		subComponentLogger.getLogger(SubComponent.Workflow).log(
    				Level.SEVERE,
    				"Unexpected error occured while handling file " + fileGenerator.getFileName()
    				+ " Error Details: " + e.getMessage(),e);
    		
			if(isPermissionAlarmToBeRaised){
				Services.notify(NotificationId.FILE_WRITE_ERROR, 
						   "Not able to write the file: "+ fileGenerator.getFileName() + 
				           ". Either file doesn't exist or " +
				           " you don't have file/directory access permissions.");
				isPermissionAlarmToBeRaised = false;
				isPermissionAlarmToBeCeised = true;
			}
		} finally {
			lock.unlock();
			logInFiner("Lock released by File Worker");
		}
	}

	/**
	 * Delete the file if it processed no records.
	 */
	private void deleteUnusedFile() throws IOException {

		// Called after each write, so a file that received no record is closed and deleted.
		if (recordCount == 0) {
			fileGenerator.closeFile();
			fileGenerator.deleteFile();
		}
	}

	/**
	 * Close the file, reset the record count and notify the file for
	 * preparation.
	 * 
	 * @throws IOException
	 *             Thrown if file could not be moved.
	 */
	private void moveFileForDistribution() throws IOException {

		// Counters are reset before the close and the notification, so the closed file is not
		// counted again even when either throws.
		recordCount = 0;
		fileWriter.reset();
		fileGenerator.closeFile();

		filePreparatorWorker.notifyFilePreparation(fileGenerator.getFileName());

	}

	/**
	 * Check whether the expected records reach the maximum records per file.
	 * @param totalExpectedRecords
	 *            Total number of records that are expected to be processed.
	 * @return Returns true if record processing required, false otherwise.
	 * 
	 */
	boolean checkIfFileProcessingRequired(final int totalExpectedRecords) {

		// A limit of 0 disables splitting. Because of >=, reaching the limit exactly also
		// qualifies: 80 + 20 = 100 writes all 20 and hands the file off at once.
		return (totalExpectedRecords >= fileProperty.getMaxRecordPerFile() && fileProperty
				.getMaxRecordPerFile() != 0);
	}

	/**
	 * Writes records to a file
	 * 
	 * @param record
	 * Handle for record object
	 */
	public void writeRecords(final Record record) {
			computeAndWriteRecords(record.getCdrRecords(), record
					.getCdrRecords().size(), record.getSource());
	}
	
	/**
	 * It is used to forcefully close the open file and notify it for
	 * distribution
	 * 
	 * @throws IOException
	 * - Thrown if file could not be moved
	 */
	public void forceDistribution() throws IOException {

		try {
			// Uses the same lock as the writer, so the file is not closed during a write. Does
			// nothing when no file is open.
			lock.lock();
			logInFiner("Locked obtained for forced distribution");

			if (fileGenerator.hasOpenFile()) {

				moveFileForDistribution();
			}
		} 
		finally {
			lock.unlock();
			logInFiner("Lock released by File Writer");
	
		}
	}
}
