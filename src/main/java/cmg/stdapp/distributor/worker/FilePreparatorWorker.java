package cmg.stdapp.distributor.worker;

import cmg.stdapp.distributor.worker.helper.FileUtils;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.logging.SubComponent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * File preparator worker is responsible to preparing the files that are ready (compress, move) to destination specific directories
 * for it to be distributed to the interested parties.
 */
public class FilePreparatorWorker extends Thread {

    /**
     * The logger interface to the sub component.
     */
    private SubComponentLogger subComponentLogger;

    /**
     * Trigger Queue to notify work to the worker. A blocking unbounded queue
     */
    private LinkedBlockingQueue<String> triggerQueue = new LinkedBlockingQueue<String>();

    /**
     * Indicator for doing cleanup and stop processing.
     */
    private boolean doProcessing = true;

    /**
     * Used for signalling stopping the thread.
     */
    private final String CLEAN_UP_SIGNAL = "";

    /**
     * The distributor worker object.
     */
    private DistributorWorker distributorWorker;

    /**
     * The source temporary directory where it is pre-processed file.
     */
    private String temporaryDirectory;

    /**
     * The working directory of the activity.
     */
    private String workingDirectory;

    /**
     * The compression type.
     */
    private FileUtils.CompressionType compressionType;

    /**
     * The thread instance that runs this worker.
     */
    private Thread filePreparatorWorkerThreadInstance;

    /**
     * The file utilities of the activity.
     */
    private final FileUtils fileUtil;

    /**
     * C-tor which provides essential parameters for the worker to do its job.
     */
    public FilePreparatorWorker(SubComponentLogger subComponentLogger, String temporaryDirectory, String workingDirectory,
            FileUtils.CompressionType compressionType,
            DistributorWorker fileDistributor,
            FileUtils fileUtil) {

        this.subComponentLogger = subComponentLogger;
        this.temporaryDirectory = temporaryDirectory;
        this.workingDirectory = workingDirectory;
        this.compressionType = compressionType;
        this.distributorWorker = fileDistributor;
        this.fileUtil = fileUtil;

        // The worker thread starts inside the constructor, so files can be queued as soon as the
        // object exists.
        initialize();
    }

    /**
     * Initializes the file preparator worker and starts the worker.
     */
    private void initialize() {
        // This object is passed as the Runnable, so run executes on
        // filePreparatorWorkerThreadInstance. This object's own start is never called.
        filePreparatorWorkerThreadInstance = new Thread(this, "Distributor BE: File Preparator Worker Thread");
        filePreparatorWorkerThreadInstance.start();
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer("File Preparator Thread started");
        }
    }

    /**
     * Triggers the file preperator worker by putting the filenames in a queue from where it will pick up and do the work.
     * 
     * @param fileName The file name to enqueue.
     */
    public void enqueue(String fileName) {
        // The queue has no set capacity, so offer does not block the caller.
        triggerQueue.offer(fileName);
    }

    @Override
    public void run() {
        // doProcessing is written only inside run, on the worker thread. Thread.interrupted clears
        // the flag, and an interrupt during take is caught, so the empty-string signal is what
        // reliably ends the loop.
        while (doProcessing && !Thread.interrupted()) {
            String file = null;
            try {
                file = triggerQueue.take();
                // The empty string is the stop signal, so an empty file name also stops the
                // worker. Names queued after the signal are not processed.
                if (!file.equals(CLEAN_UP_SIGNAL)) {
                    logInFiner(Thread.currentThread().getName() + " " + file + " received for movement from temporary directory.");
                    prepareFileForDistribution(temporaryDirectory, file);
                    logInFiner(Thread.currentThread().getName() + " " + file + " Moved from temporary directory.");
                    if (distributorWorker != null) {
                        // Notifies once per file prepared. A file whose preparation throws is not
                        // counted.
                        distributorWorker.notifyDistribution(DistributorWorker.STANDARD_FTP);
                    }
                } else {
                    logInFiner(Thread.currentThread().getName() + " signalled to stop. Hence thread exiting.");
                    doProcessing = false;
                }
            } catch (InterruptedException e) {
                // Interrupted occurred to thread when it is waiting. So ignoring
            } catch (IOException e) {
                // The failed name is not re-queued. The loop goes on with the next entry.
                subComponentLogger
                        .getLogger(SubComponent.Workflow)
                        .log(Level.SEVERE,
                                "Unexpected error occured while handling file " + file + " Error Details: " + e.getMessage(), e);
            } catch (Exception e) {
                subComponentLogger
                        .getLogger(SubComponent.Workflow)
                        .log(Level.SEVERE,
                                "Thread name: " + Thread.currentThread().getName()
                                        + " Unexpected Exception occurred while processing. Cause was " + e.getMessage(), e);
            }
        }
    }

    private void logInFiner(String message) {
        if (subComponentLogger.getLogger(SubComponent.Workflow).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.Workflow).finer(message);
        }
    }

    /**
     * Performs the clean-up.
     */
    public void cleanUp() {
        // The signal goes behind any names already queued, so those are prepared before the worker
        // exits.
        enqueue(CLEAN_UP_SIGNAL);
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
                    "Clean up: File preparator worker signalled to stop");
        }

        try {
            // Blocks until the worker has handled everything queued before the signal. If
            // interrupted, this returns with the worker possibly still running.
            filePreparatorWorkerThreadInstance.join();
        } catch (InterruptedException e) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).severe(
                    "Clean up: thread interrupted while waiting for file Preparator worker to die");
        }
        if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(Level.FINER)) {
            subComponentLogger.getLogger(SubComponent.InitializationAndCleanup)
                    .finer("Clean up: File preparator worker thread stopped");
        }
    }

    /**
     * Notification that a particular file is available to be further processed.
     * 
     * @param fileName The file name that need to be processed by the File Preparator Worker
     */
    public void notifyFilePreparation(String fileName) {
        // Same effect as enqueue.
        triggerQueue.offer(fileName);
    }

    /**
     * Compresses the file and moves it to the working directory.
     * 
     * @param sourceDir - The source directory from where the file will be picked-up.
     * @param sourceFileName - Source file which need to be compressed.
     * @throws IOException
     */
    void prepareFileForDistribution(String sourceDir, String sourceFileName) throws IOException {
        // The file returned by compression is the one moved to the working directory.
        File file = fileUtil.compressFile(compressionType, sourceDir, sourceFileName);
        fileUtil.move(file, workingDirectory);
    }

    /**
     * Moves the pending files from temp directory to the activity working directory.
     */
    public void movePendingFilesFromTempDir() {
        File tempFiles = new File(temporaryDirectory);
        // listFiles returns null if temporaryDirectory is missing or cannot be read.
        File[] files = tempFiles.listFiles();
        if (files == null) {
            subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Cannot list pending files in " + temporaryDirectory);
            return;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                logInFiner("Moving pending file: " + file.getName());
                try {
                    // Runs on the calling thread rather than the worker, and does not notify
                    // distributorWorker. A failing file is logged and the remaining files are
                    // still handled.
                    prepareFileForDistribution(file.getParent(), file.getName());
                } catch (IOException e) {
                    subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE,
                            "Error moving file " + file.getName() + " from " + temporaryDirectory, e);
                }
            }
        }

    }

}
