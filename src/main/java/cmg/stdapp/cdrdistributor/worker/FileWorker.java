package cmg.stdapp.cdrdistributor.worker;

import cmg.services.Services;
import cmg.stdapp.cdrdistributor.Distributor;
import cmg.stdapp.cdrdistributor.Record;
import cmg.stdapp.cdrdistributor.exception.QueueingException;
import cmg.stdapp.cdrdistributor.worker.helper.FileUtils;

import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This involves the complete activity of preparing the CDR files.
 * 
 * There are two kinds of threads to perform this activity
 * 
 * 1. Writer thread 
 * 	- picks up the CDRs that are queued by the caller and writes them as Files into the temporary directory.
 * 	- Completed Files are queued to the File preparator
 * 
 * 2. File preparator
 * - Moves the files from temporary directory to Working Directory
 * - Notifies the Distributor that a file has been prepared
 */
public class FileWorker {	

	/**
	 * Queue through which request to write is enqueued
	 */
	private final LinkedBlockingQueue<Record> queue = new LinkedBlockingQueue<Record>();

	private static final String SEMICOLON = ";";
	private static final String EQUALS = "=";
	private Lock lock = new ReentrantLock(); // guards the open file while writing
												// and moving it from the
												// temporary directory

	private DataOutputStream fileWriter;
	private Logger myLogger;

	private static final String INDEX_VALUE = "index";


	private FileProperty fileProperty;
	private String temporaryDirectory;
	private String fileName;
	private int sequenceNumber;
	private IniFile iniFile = null;



	private final String indexHolderFileNameLocation = Services.getEtcPath()
	+ File.separator;


	private Thread recordWriterThreadInstance;
	private boolean keepRunning = true;
	private int recordCount;
	private FilePreparatorWorker filePreparatorWorker;
	private Thread filePreparatorWorkerThreadInstance;


	private static final String ACTIVITY_NAME = "CDR Distributor";

	/**
	 * Constructor for the File writer class
	 * 
	 * @param fileProperty
	 * @throws PermissionException
	 *             - if the temporary directory could not be created
	 */
	private FileWorker(FileProperty fileProperty, Distributor parentActivity) throws PermissionException {		
		this.fileProperty = fileProperty;
		myLogger = parentActivity.getLoggerInstance();
		//  initialize worker
		filePreparatorWorker = new FilePreparatorWorker(parentActivity);

		initialize(fileProperty);
	}

	/**
	 * Order matters: the recovery move and the sequence number are done before either thread
	 * starts, so nothing new can land in tmp while leftover files are being moved out.
	 */
	private void initialize(FileProperty fileProperty) throws PermissionException {
	    /*
	     * Create temporary directory, if it is not available.
	     */
	    File tempDir = new File(fileProperty.getWorkingDirectory()
		    + File.separator + "tmp");
	    // The temporary directory is "tmp" under the working directory, so finished files are
	    // moved within one parent directory.
	    if (!tempDir.exists()) {
	    	boolean created = tempDir.mkdir();
		    if (!created) {
			throw new PermissionException(
		          "Could not create temporary directory");
	    	}
	    }
	    temporaryDirectory = tempDir.getAbsolutePath();
	    retrieveSequenceNumber();
	    movePendingFilesFromTempDir();

		recordWriterThreadInstance = new Thread(recordWriterWorker);
		recordWriterThreadInstance.start();
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("File Writer Thread started");
		}

		
		filePreparatorWorkerThreadInstance = new Thread(filePreparatorWorker, 
				"Charging CDR-BE: File Worker Thread");
		filePreparatorWorkerThreadInstance.start();
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("File Preparator Thread started");
		}
	}

	/**
	 * Moves files from temporary directory to working directory
	 * Scenario:
	 * Distributor died unexpectedly previously. And it was in the midst of moving a file
	 *  - from temporary location to working location
	 */
	private void movePendingFilesFromTempDir() {
		File tempFiles = new File(temporaryDirectory);				
		File[] files = tempFiles.listFiles();
		if (files == null) {
			myLogger.log(Level.SEVERE, "Cannot list pending files in " + temporaryDirectory);
			return;
		}
		// Runs on the constructor's thread. Subdirectories are skipped. Files moved here do not
		// trigger notifyDistribution; only the preparator thread sends that.
		for(File file : files) {
			if (!file.isDirectory()) {					
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Moving pending file: " + file.getName());
				}
				
				try {
					prepareFileForDistribution(file);
				} catch (IOException e) {
					myLogger.log(Level.SEVERE, "Error moving file " + file.getName() + " from " + temporaryDirectory,e);				
				}
			}				
		}		

	}
	


	/**
	 * This needs to be called in order to ensure fine control of distributor.
	 * This ensures that queued records are not lost
	 * 
	 * - All queued records are handled, the current file is committed
	 * - Notify the File Preparator that it can now leave, by signalling it with an empty file name.
	 * - Persists the sequence number
	 */
	public void cleanUp() {
		/*
		 * Push a record with zero records to stop the writer thread
		 */
		Record record = new Record();
		// A zero record count is the writer's stop signal. Records with zero records put into the
		// queue by anyone stop the writer instead of being written.
		record.setNumberOfRecords(0);
		try {
			enqueue(record);			
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Clean up: Writer thread signalled to stop processing");
			}
		} catch (QueueingException e1) {
			// Fallback when the signal could not be queued: the flag and the interrupt both end
			// the writer loop.
			keepRunning = false;
			recordWriterThreadInstance.interrupt();
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Clean up: Unable to signal Writer thread to stop. Interrupting it forcefully.");
			}			
		}
		
		/*
		 *  Ensure all records are handled. If you fall through this, there will be no records left
		 */
		try {
			recordWriterThreadInstance.join();
		} catch (InterruptedException e1) {
			myLogger.severe("Clean up: Thread interrupted");
		}
		

		// Records queued behind the stop signal are written here, on the caller's thread, after
		// the writer has exited.
		while (queue.size() != 0) {
			try {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Clean up: Pending records found. Count = "
							+ queue.size() + " . Writing them to file.");
				}
				write(queue.take());
			} catch (FileNotFoundException e) {
				myLogger.log(Level.SEVERE,
						"Unexpected error occured while locating file "
								+ fileName + " Error Details: " + e.getMessage(), e);
			} catch (IOException e) {
				myLogger.log(Level.SEVERE,
						"Unexpected error occured while handling file "
								+ fileName + " Error Details: " + e.getMessage(), e);
			} catch (InterruptedException e) {
				myLogger.log(Level.SEVERE, "Clean up thread has been interrupted. Clean up task may not have been completed properly. Error Details: " + e.getMessage(), e);
			}
		}
		
		/*
		 * Instead of leaving it for the thread above, let us now request the remaining
		 * file to be moved to the working directory
		 */		
		prepareFileForDistribution();
		
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Clean up: File moved from temporary directory for distribution");
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Clean up: File writer thread stopped");
		}
		
		/*
		 * Notify the file preparator to end gracefully				
		 */
		filePreparatorWorker.cleanUp();

		/*
		 * Persist the sequence number to be followed at startup
		 */
		if (iniFile != null) {
			try {
				iniFile.saveFile();
			} catch (IOException e) {
				myLogger.log(Level.SEVERE,
						"Error saving the next sequence number to use in filename. Reason : "
								+ e.getMessage(), e);
			}
		}
			
	}

	/**
	 * Creates a file worker and starts its threads
	 * @return the new file worker
	 */
	public static FileWorker getWorker(FileProperty fileProperty, Distributor parentActivity) throws PermissionException {
		FileWorker worker = new FileWorker(fileProperty, parentActivity);

		return worker;
	}
	
	/**
	 * Queues a record to be saved in file
	 * 
	 * @param record
	 *            record to be written to the files
	 * @throws QueueingException
	 *             - On any exception in queueing the input record
	 */
	public void enqueue(Record record) throws QueueingException {
		try {
			// The queue is unbounded, so put never waits for space; it fails only if the calling
			// thread is interrupted.
			queue.put(record);
		} catch (InterruptedException e) {
			throw new QueueingException(e);
		}
	}

	private void retrieveSequenceNumber() {
		if (fileProperty.isResetIndexAtStart()) {
			sequenceNumber = fileProperty.getIndexStart();
		} else {
			// "/" and spaces in the activity name become "_". Example: activity "CDR Dist/A" gives
			// "<etc>/CDR_Dist_A.dat".
			String indexHolderFileName = indexHolderFileNameLocation
					+ fileProperty.getActivityName().replaceAll("/", "_")
							.replaceAll(" ", "_") + ".dat";
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("File Name :"
						+ indexHolderFileName
						+ " used for persisting the index value for the distributor activity :"
						+ fileProperty.getActivityName());
			}

			// retrieve the persisted value of the sequence number from the
			// index holder file before this sequence initialization is done.
			iniFile = new IniFile(indexHolderFileName, true);
			String seqNoInFile = iniFile.getValue(ACTIVITY_NAME, INDEX_VALUE);
			// check if the value is persisted at all, if it is not, then initialize
			// it with the value from property file.
			if (seqNoInFile == null) {
				seqNoInFile = String.valueOf(fileProperty.getIndexStart());
				iniFile.setValue(ACTIVITY_NAME, INDEX_VALUE, seqNoInFile);
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger
							.finer("SeqNo for Index is expected to be persisted, but was not found in the inifile therefore initializing it.");
				}
			} else {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger
							.finer("Found the persisted value in the iniFile for the Sequence numbers as :"
									+ seqNoInFile);
				}
			}
			// take the seqNo value as try to parse it to int, if this goes OK
			// then make this value as the current sequence number.
			sequenceNumber = Integer.parseInt(seqNoInFile);
		}
	}

	/**
	 * Method creates a name for the file
	 * 
	 * @return String file name based on the inputs from the fileProperty
	 *         pattern of type=value parts separated by semicolons
	 */

	private String getFileName() {
		String targetName = "";
		// With no pattern the name is the current time in milliseconds followed by "_", e.g.
		// "<millis>_".
		if (fileProperty.getFilePattern() == null) {
			Date date = new Date();
			targetName = date.getTime() + "_" + targetName;
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Creating file name [" + targetName
						+ "] by application.");
			}
			return targetName;
		}
		// Pattern parts are type=value pairs separated by ";". Example
		// "Fixed=CDR;Separator=_;Index;Date=yyyyMMdd" gives "CDR_0007_" plus the formatted date.
		// Index takes no value. A token that matches no type is skipped and the next token is read
		// as a type.
		StringTokenizer token = new StringTokenizer(fileProperty
				.getFilePattern(), SEMICOLON, false);
		while (token.hasMoreTokens()) {
			String str = token.nextToken();
			StringTokenizer subToken = new StringTokenizer(str, EQUALS, false);
			while (subToken.hasMoreTokens()) {
				String type = subToken.nextToken();
				if ("Fixed".equalsIgnoreCase(type.trim())) {
					targetName = targetName + subToken.nextToken();
					break;
				} else if ("Date".equalsIgnoreCase(type.trim())) {

					targetName = targetName + getDate(subToken.nextToken());
					break;
				} else if ("Index".equalsIgnoreCase(type.trim())) {
					targetName = targetName + getNextIndex();
					break;
				} else if ("Separator".equalsIgnoreCase(type
						.trim())) {
					targetName = targetName + subToken.nextToken();
					break;
				}
			}
		}
		// check if this name exists
		boolean nameExist = false;
		// Collisions are checked only against the working directory. On a match the name gets a
		// "<millis>_" prefix.
		File localDestinationDir = new File(fileProperty.getWorkingDirectory());
		if (localDestinationDir != null) {
			String[] fileList = localDestinationDir.list();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					if (targetName.equals(fileList[i])) {
						nameExist = true;
					}
					if (nameExist) {
						break;
					}
				}

			}
		}

		if (nameExist) {
			Date date = new Date();

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("File name [" + targetName + "] already exists.");
			}
			targetName = date.getTime() + "_" + targetName;

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Creating file name [" + targetName
						+ "] by application.");
			}

		} else {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("New File name based on configuration is ["
						+ targetName + "] ");
			}
		}

		return targetName;

	}


	private String getNextIndex() {
		int currentSeqno = sequenceNumber;
		DecimalFormat df = new DecimalFormat();

		String temp = "";
		// The padding width is the digit count of indexEnd. Example: indexEnd 9999 gives pattern
		// "#0000", so index 7 becomes "0007".
		int maxValueConfigured = fileProperty.getIndexEnd();
		String str = new Integer(maxValueConfigured).toString();
		for (int k = 0; k < str.length(); k++) {
			temp = temp + "0";
		}
		df.applyPattern('#' + temp);

		// check the value being used to create the name of the file.
		// and check if the seq currently used is the max in the range,
		// then reset it to the starting of the range value.
		if (currentSeqno == maxValueConfigured) {
			sequenceNumber = fileProperty.getIndexStart();
		} else {
			sequenceNumber++;
		}

		// update the value of the sequenceNumber(incremented by 1) in the
		// persistent area only if the resetIndexAtStart property was not
		// set to true.
		if (!fileProperty.isResetIndexAtStart()) {
			// allow this sequence number to get persisted only if the
			// configuration
			// does not specifically ask to reset the counter after each
			// startup.
			iniFile.setValue(ACTIVITY_NAME, INDEX_VALUE, String
					.valueOf(sequenceNumber));
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger
						.finer("Stored the indexValue="
								+ sequenceNumber
								+ " into the activity persistent file for use the next time.");
			}
		}
		return df.format(currentSeqno);
	}

	private String getDate(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat(str);
		return formatter.format(new Date());
	}

	/**
	 * Writes the record into the file
	 * 
	 * IMPORTANT : The Call to this method must NOT be delegated externally
	 * 
	 * @param record Record to be written to the file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */	
	private void write(Record record) throws FileNotFoundException, IOException {
		// The lock keeps fileWriter, fileName and recordCount consistent between this method and
		// the public prepareFileForDistribution(), which may run on another thread.
		lock.lock();		
		try {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Lock obtained by File Writer");
			}
			/*
			 *  If the total expected number of records exceeded the maxrecords, 
			 *  then create a new file and write to it. But first close the opened file
			 */
			int totalExpectedRecords = (recordCount + record.getNumberOfRecords());
			// Roll over before writing if this record would exceed the maximum. A maximum of 0
			// means no limit. Example: max 100, 90 written, record of 20: the current file is
			// closed at 90 and the 20 go to a new file.
			if ((totalExpectedRecords) > fileProperty.getMaxRecordPerFile()
					&& fileProperty.getMaxRecordPerFile() != 0
					&& fileWriter != null) {
	
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger
							.finer("Current record count doesn't fit to existing file, hence, creating new file.");
				}
				// The file is closed before its name is queued, so the preparator never moves a
				// file that is still open, nor one whose close failed. fileName still holds the
				// closed file's name until getFileName runs.
				if (closeFile()) {
					filePreparatorWorker.enqueue(fileName);
				}
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(fileName +"moved by FileWorker.");
				}
			}		
			// A record larger than the maximum still goes whole into a fresh file, which is then
			// closed right away by the check below.
			if (fileWriter == null) {
				fileName = getFileName();
				fileWriter = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temporaryDirectory
						+ File.separator + fileName)));
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(fileName + " opened for writing");
				}
			}
			fileWriter.write(record.getCdrRecord());
			recordCount = recordCount + record.getNumberOfRecords();
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(
						record.getNumberOfRecords()
								+ " records written to file.");
			}
			/*
			 *  Close the file if all records have been written to the file
			 *  or If the Source of this record is end 
			 */
			
	
			if ((recordCount >= fileProperty.getMaxRecordPerFile() && fileProperty
					.getMaxRecordPerFile() != 0)
					|| record.getSource() == 1) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer("Number of records reached " + recordCount
							+ ". File being closed by File writer");
				}			
				
				if (closeFile()) {
					filePreparatorWorker.enqueue(fileName);
				}
				
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(fileName + " moved by File writer.");
				}				
			}
		} finally {
			lock.unlock();
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Lock released by File Writer");
			}
		}
	}


	/**
	 * File Writer thread runnable class 
	 */
	private Runnable recordWriterWorker = new Runnable() {
		public void run() {
			// Exits on the zero-count signal, when keepRunning is cleared, or on interrupt. Write
			// errors are logged and the loop goes on with the next record.
			while(keepRunning && !Thread.interrupted()) {			
					/*
					 * This method will wait indefinitely since no timeout is specified.
					 */
					Record record;
					try {
						record = queue.take();					
						if (record.getNumberOfRecords() != 0) {
							write(record); // This is not delegated to an externals
						} else {
							/*
							 *  If the number of records was set to 0 deliberately, then this means that the writer
							 *  thread should stop processing.
							 */
							if (myLogger.isLoggable(Level.FINER)) {
								myLogger.finer(
										Thread.currentThread().getName()	+ " signalled to stop. Hence thread exiting.");
							}
							
							/*
							 * This logically should be the last to be done in the code. 
							 */
							break;
						}
					} catch (InterruptedException e) {
						/*
						 * When the thread has been forcefully killed then, it means that 
						 * contextual thread has responded to cleanUp done by the CDR activity
						 */
					} catch (FileNotFoundException e) {
						myLogger.log(Level.SEVERE,
								"Unexpected error occured while locating file "
										+ fileName + " Error Details: " + e.getMessage(), e);
					} catch (IOException e) {
						myLogger.log(Level.SEVERE,
								"Unexpected error occured while handling file "
										+ fileName + " Error Details: " + e.getMessage(), e);
					} catch (Exception e) {
						myLogger.log(Level.SEVERE,
							"Thread name: " + Thread.currentThread().getName() + "Unexpected Exception occurred while processing. Cause was "
							+ e.getMessage(), e);
					}
				}											
			}	
	};

	/**
	 * Always resets the stream and the count, even if close fails, so the next write opens a new
	 * file. Returns false if the close failed, so the file is not handed on.
	 */
	private boolean closeFile() {
		try {
			if (fileWriter != null) {
				fileWriter.close();				
			}			
		} catch (IOException e) {
			myLogger.log(Level.SEVERE,
					"Error closing file " + fileName + " Error Details: " + e.getMessage(), e);
			return false;
		} finally {
			fileWriter = null;
			recordCount = 0;
		}
		return true;
	}

	
	/**
	 * Does nothing if no file is open. Otherwise the partly filled file is closed and queued
	 * without waiting for the record limit.
	 */
	public void prepareFileForDistribution() {
		lock.lock();
		try {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Lock obtained to move file from temporary directory");
			}
			if (fileWriter != null) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(fileName + " was found open. Closing file.");
				}
				
				if (closeFile()) {
					filePreparatorWorker.enqueue(fileName);
				}
			}
		} finally {
			lock.unlock();
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Lock released by prepareFileForDistribution method");
			}
		}
	}


	/**
	 * Prepares the file for distribution
	 * 
	 * Compresses the file (if required) and then moves the file to the
	 * distributor working directory. 
	 *  
	 * @param file - File to be moved from temporary directory
	 * @throws IOException - if exception occurs while accessing the file being moved
	 */
	private void prepareFileForDistribution(File file) throws IOException {
		
		// If compression yields a new name, that file is moved instead of the original.
		String compressedFileName = FileUtils.compressFile(fileProperty.getCompressionType(),
				temporaryDirectory, file.getName(), myLogger); 
		
		if (compressedFileName != null) {
			file = new File(temporaryDirectory + File.separator
					+ compressedFileName);
		}
		
		String workingFileLocation = fileProperty.getWorkingDirectory()
				+ File.separator + file.getName();
		if (!file.renameTo(new File(workingFileLocation))) {
			throw new IOException("Could not move file " + file.getName() + " to "
					+ fileProperty.getWorkingDirectory());
		}

	}

	
	/**
	 * Class to prepare file for distribution
	 * 
	 * This involves compression and then moving the file to working directory
	 * Once it is moved to the working directory, the distributor is notified
	 */
	private class FilePreparatorWorker implements Runnable {
	
		private LinkedBlockingQueue<String> triggerQueue= new LinkedBlockingQueue<String>();
		private boolean doProcessing = true;
		private final String CLEAN_UP_SIGNAL = "";
		private Distributor parentActivity;

		/**
		 * Constructor for this class
		 * @param parentActivity
		 */
		public FilePreparatorWorker(Distributor parentActivity) {
			this.parentActivity = parentActivity;
		}		
		
		
		
		
		/**
		 * Enqueues the file to be prepared for distribution
		 * @param fileName File to be prepared for distribution
		 */
		public void enqueue(String fileName) {			
				// The queue is unbounded, so offer never drops a name.
				triggerQueue.offer(fileName);
		}
		
		
		
		public void run() {
			while(doProcessing && !Thread.interrupted()) {				
					String file = null;
					try {
						file = triggerQueue.take();
						
						// A name equal to CLEAN_UP_SIGNAL stops the thread instead of being moved.
						if (!file.equals(CLEAN_UP_SIGNAL)) {
							if (myLogger.isLoggable(Level.FINER)) {
								myLogger.finer(Thread.currentThread().getName()	+ " " + file + " received for movement from temporary directory.");
							}
							prepareFileForDistribution(new File(temporaryDirectory
									+ File.separator + file));
							if (myLogger.isLoggable(Level.FINER)) {
								myLogger.finer(Thread.currentThread().getName()	+ " " + file + " Moved from temporary directory.");
							}
							/*
							 * Notify distributor that a file has been prepared
							 */
							parentActivity.getFileDistributor().notifyDistribution(FileDistributor.STANDARD_FTP);				
						} else {
							/*
							 *  If the file name is the clean up signal, then this means that the file preparator
							 *  thread should stop processing.
							 */
							if (myLogger.isLoggable(Level.FINER)) {
								myLogger.finer(
										Thread.currentThread().getName()	+ " signalled to stop. Hence thread exiting.");
							}
							doProcessing = false;
						}
					} catch (InterruptedException e) {
						/*
						 * When the thread has been forcefully killed then, it means that 
						 * contextual thread has responded to cleanUp done by the CDR activity. 
						 * These files will be moved next time the CDR is deployed.
						 */
					} catch (IOException e) {
						myLogger.log(Level.SEVERE,
								"Unexpected error occured while handling file "
										+ file + " Error Details: " + e.getMessage(), e);
					} catch (Exception e) {
						myLogger.log(Level.SEVERE,
							"Thread name: " + Thread.currentThread().getName() + "Unexpected Exception occurred while processing. Cause was "
							+ e.getMessage(), e);
					}
				}			
		}
		
		
		
		
		
		/**
		 * Cleans up all pending files in queue and stops the file preparator Worker
		 */
		public void cleanUp() {
			/*
			 * Send the empty clean up signal to stop this file preparator worker
			 */
			enqueue(CLEAN_UP_SIGNAL);							
			
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Clean up: File preparator worker signalled to stop");
			}
			
			/*
			 * Wait for the thread to die
			 */
			try {
				filePreparatorWorkerThreadInstance.join();
			} catch (InterruptedException e) {
				myLogger.severe("Clean up: thread interrupted while waiting for file Preparator worker to die");
			}
			
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Clean up: File preparator worker thread stopped");
			}
		}
	}




	/**
	 * This is the same queue that enqueue uses and the writer drains.
	 */
	public LinkedBlockingQueue<Record> getQueue() {
		return queue;
	}
	
}
