/*
 * Runs a background thread that takes file names from a queue and, for each one, compresses the
 * file in the temporary directory and moves the result to the working directory through FileUtils.
 * The constructor starts the thread at once, so enqueue and notifyFilePreparation can be called
 * right after construction from any thread and return without waiting. cleanUp queues the stop
 * signal behind any pending names and joins the thread, so files queued before it are still
 * handled. movePendingFilesFromTempDir runs the same preparation synchronously on the caller's
 * thread for files left in the temporary directory.
 */
package cmg.util.distribution.worker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements compression of files and move from temporary to working directory.
 * Files are queued and handled one by one by a single worker thread.
 */
public class FilePreparatorWorker extends Thread{
	private Logger myLogger;
	/**
	 * Unbounded queue, so offer accepts every name and callers never block.
	 */
	private LinkedBlockingQueue<String> triggerQueue = new LinkedBlockingQueue<String>();
	/**
	 * Cleared only by the worker thread when it takes the stop signal.
	 */
	private boolean doProcessing=true;
	private final String CLEAN_UP_SIGNAL = "";  
	private String temporaryDirectory;
	private String workingDirectory;
	private FileUtils.CompressionType compressionType;
	/**
	 * The thread that actually executes run(); this object serves as its Runnable.
	 */
	private Thread filePreparatorWorkerThreadInstance;
	private final FileUtils fileUtil;
	public FilePreparatorWorker(Logger myLogger, String temporaryDirectory,
			String workingDirectory, FileUtils.CompressionType compressionType, FileUtils fileUtils ) {
		this.myLogger = myLogger;
		this.temporaryDirectory = temporaryDirectory;
		this.workingDirectory = workingDirectory;
		this.compressionType = compressionType;
		this.fileUtil = fileUtils;
		initialize();
	}
	
	private void initialize() {
		filePreparatorWorkerThreadInstance = new Thread(this,"Distributor BE: File Preparator Worker Thread" );
		this.filePreparatorWorkerThreadInstance.start();
		logInFiner("File Preparator Thread started");
	}
	
	public void enqueue(String file) {
		triggerQueue.offer(file);
	}
	
	public void run() {
		// Names are handled strictly in queue order by this one thread. A failure on one file is
		// logged, and the loop continues with the next name.
		while ( doProcessing && !interrupted()){
			String file = null;
			try {
				file = triggerQueue.take();
				// A name equal to the clean-up signal ends the loop; any other name is treated as
				// a file in the temporary directory.
				if (!file.equals("")) {
					logInFiner(currentThread().getName() + " " + file + " received for movement from temporary directory.");
					prepareFileForDistribution(temporaryDirectory, file);
					logInFiner(currentThread().getName() + " " + file + " Moved from temporary directory." );

				} else {
					logInFiner(currentThread().getName() + " signalled to stop. Hence thread exiting.");
				    doProcessing=false;
				}
			} catch (InterruptedException e) {
				// nothing to do here
			} catch (IOException e) {
				myLogger.log(Level.SEVERE, "Unexpected error occured while handling file " + file + " Error Details: " + e.getMessage() , e);
			
			} catch (Exception e) {
				myLogger.log(Level.SEVERE, "Thread name: "+currentThread().getName()+"Unexpected Exception occurred while processing. Cause was " + e.getMessage() , e);
			}	
		}
		
	}
	private void logInFiner(String message) {
	     if ( myLogger.isLoggable(Level.FINER) ) {
	          myLogger.finer( message);
		 }
   }
	
    /**
     * Blocks until the worker has handled everything queued before the signal and has exited.
     */
    public void cleanUp() {
    	enqueue(CLEAN_UP_SIGNAL);
	    logInFiner("Clean up: File preparator worker signalled to stop");
		try {
			this.filePreparatorWorkerThreadInstance.join();
		} catch (InterruptedException e) {
			myLogger.severe("Clean up: thread interrupted while waiting for file Preparator worker to die");
		}
		logInFiner("Clean up: File preparator worker thread stopped");
	}

	// Other thread call notifyFilePreparation which enqueues the file for compression/move and returns immediately 
	public void notifyFilePreparation(String fileName) {
		triggerQueue.offer(fileName);
	}
	
	
    /**
     * With no compression the original file is moved unchanged; otherwise the compressed file
     * returned by FileUtils is moved.
     */
    void prepareFileForDistribution(String filePath, String fileName) throws IOException {
		File compressedFile = fileUtil.compressFile(compressionType, filePath, fileName);
		fileUtil.move(compressedFile,workingDirectory);
	}
	
	/**
	 * Skips subdirectories and bypasses the queue. A failure on one file is logged without
	 * stopping the rest.
	 */
	public void movePendingFilesFromTempDir() {
		File tempFiles = new File(temporaryDirectory);
		File[] files = tempFiles.listFiles();
		if (files == null) {
			myLogger.log(Level.SEVERE, "Cannot list pending files in " + temporaryDirectory);
			return;
		}
		for (File file: files) {
			if (!file.isDirectory()) {
				logInFiner("Moving pending file: " + file.getName());
				try {
					prepareFileForDistribution(file.getParent(), file.getName());
				} catch (IOException e) {
					myLogger.log(Level.SEVERE, "Error moving file " + file.getName() + " from " + temporaryDirectory, e);
				}
			}
		}
	}

}
