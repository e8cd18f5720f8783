package cmg.util.distribution.worker;

import cmg.util.distribution.counter.CounterHandlerInterface;
import cmg.stdapp.distributor.Record;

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
import java.util.logging.Logger;

/**
 * 
 * This class will handle pushing the CDR records to the files as well as persisting them.
 * 
 *
 */
public class FileWorker implements ConcurrentQueueDataHandler {
    
    /**
     * Unbounded queue fed by processData and drained by the single writer thread. put never waits
     * for space, so enqueue fails only when interrupted. A record with an empty list is the stop
     * signal.
     */
    private final LinkedBlockingQueue<Record> queue = new LinkedBlockingQueue<Record>();
    
    private Logger workflowLogger;
    private Logger initializationAndCleanupLogger;
    private FileProperty  fileProperty;
    private Thread recordWriterThreadInstance;
    private boolean keepRunning = true;
    /**
     * Records in the currently open file. moveFileForDistribution resets it to 0.
     */
    private int recordCount;
    private FilePreparatorWorker filePreparatorWorker;

    public static final String CDR_FAILED="CDR.failed";

	
	private FileGenerator fileGenerator;
	private FileWriter fileWriter;
	private int numberOfRecordsWritten;
	private FileWorkerInitializer fileWorkerInitializer;
	
	/**
	 * Shared by record writing and forceDistribution. It is reentrant because
	 * computeAndWriteRecords calls itself while holding it.
	 */
	private Lock lock =new ReentrantLock();
	private CounterHandlerInterface counterHandler;

	
	/**
	 * Creates instance of File Worker
	 * @param fileGenerator : fileGeneratorType
	 * @param fileWriter : fileWriterType
	 * @param filePreparatorWorker
	 * @param fileProperty
	 * @param myLogger
	 */
	FileWorker(FileGenerator fileGenerator, FileWriter fileWriter,	FilePreparatorWorker filePreparatorWorker,FileProperty fileProperty,Logger myLogger)
	{	
	    // This constructor does not run initialize. No writer thread is started and no
	    // FileWorkerInitializer, counter handler or clean-up logger is set, so records get written
	    // only through writeRecords.
	    this.fileGenerator =fileGenerator;
	    this.fileWriter=fileWriter;
		this.filePreparatorWorker=filePreparatorWorker;
	    this.fileProperty=fileProperty;
	    this.workflowLogger=myLogger;
	}/*End of constructor*/

		
	/**
     * 
	 * This is the parameterized construction for the file worker objects.
	 * 
     * @param  fileProperty                    , FileProperty Object.
     * @param  initializationAndCleanupLogger  , Logger used during initialization and clean up.
     * @param  workflowLogger                  , Logger used while processing records.
     * @param  counterHandler                  , Counter handler instance.
     */
    
	public FileWorker(FileProperty fileProperty,Logger initializationAndCleanupLogger,Logger workflowLogger,CounterHandlerInterface counterHandler)throws PermissionException {
	    this.fileProperty=fileProperty;
		this.initializationAndCleanupLogger=initializationAndCleanupLogger;
		this.workflowLogger  = workflowLogger;
		this.counterHandler = counterHandler;
        // Runs last, after every field it reads has been assigned.
        initialize();
	}/*End of constructor*/	
	
	/*
     * Method initialize, will create the helper objects, move pending files from the temporary directory
     * and start the record writer thread.
     * 
     * @ throws PermissionException ,if the required resources could not be initialized.
     */
    
    private void initialize() throws PermissionException {
       
        // Created first because the generator needs its ini file and the rejection handler needs
        // its path. That path is null unless blocked output is required, and only block writing
        // uses the handler.
        fileWorkerInitializer = new FileWorkerInitializer(fileProperty, initializationAndCleanupLogger); 
    
    	fileGenerator = new FileGenerator(fileProperty,workflowLogger,fileWorkerInitializer.getIniFileReference(),counterHandler);
    	CDRRejectionHandler cdrRejectionHandler=new CDRRejectionHandler(fileWorkerInitializer.getRejectedRecordFilePath(),workflowLogger);
        fileWriter=new FileWriter(workflowLogger,fileProperty,cdrRejectionHandler,counterHandler);
        filePreparatorWorker = new FilePreparatorWorker(workflowLogger, fileProperty.getTemporaryDir(),fileProperty.getWorkingDirectory()
                ,fileProperty.getCompressionType(),new FileUtils(workflowLogger));
        
        // Runs before the writer thread starts, so it finishes before any record of this run is
        // written.
        filePreparatorWorker.movePendingFilesFromTempDir();
 
        // There is a single writer thread, so batches are written in queue order.
        recordWriterThreadInstance=new Thread(recordWriterWorker,"Distributor BE: Record Writer Worker");
        recordWriterThreadInstance.start();

       logInFiner("File Writer Thread started");
   
    
    }/*End of initialize method*/

    
	/**
	 * Cleans up resources and persists the data that is required to be persisted in file system for future.
	 */
	public void cleanUp() {
		// Order matters. The writer is stopped first so that draining the queue and closing the
		// file happen on this thread alone. The sequence ini file is saved last, after the final
		// file is handed off.
		stopWorkerThread();
		processAllPendingRecords();
		prepareFileForDistribution();
		fileWorkerInitializer.saveAndCloseSequenceHolderIniFile(); 
	}/*End of cleanUp method*/

    
    /**
     * Moves the file created to final Destination for the Distributor Backend to pick up
     */
    private void prepareFileForDistribution() {
        // A file still open here holds fewer records than the per-file limit. It is closed and
        // handed off so those records are not left behind.
        if(fileGenerator.hasOpenFile()) {

            try {
                fileGenerator.closeFile();
                filePreparatorWorker.prepareFileForDistribution(fileGenerator.getFilePath(), fileGenerator.getFileName());
            } catch (IOException e) {
                initializationAndCleanupLogger.log(Level.SEVERE, "Unexpected error occured while handling file " + fileGenerator.getFileName() + " Error Details: " + e.getMessage() , e);
            }
        }        
            initializationAndCleanupLogger.fine("Clean up: File moved from temporary directory for distribution");

        filePreparatorWorker.cleanUp();
    }
    
    
    private void logInFiner(String message)
    {
        if(workflowLogger.isLoggable(Level.FINER))
            workflowLogger.finer(message);
    }
    
	/**
	 * Writes all records still left in the queue to file.
	 */
    private void processAllPendingRecords() {
        // Runs on the calling thread after the writer has exited. It writes records queued after
        // the stop signal, or left behind when the writer was interrupted.
        while (queue.size() != 0){
            try {
                initializationAndCleanupLogger.fine("Clean up: Pending records found. Count = " + queue.size() + " . Writing them to file.");
                Record records=queue.take();
                computeAndWriteRecords(records.getCdrRecords(), records.getCdrRecords().size(), records.getSource());
            } catch (InterruptedException e) {
                initializationAndCleanupLogger.log(Level.SEVERE, "Clean up thread has been interrupted. Clean up task may not have been completed properly. Error Details: " + e.getMessage(), e);
            }/*End of catch block*/
        }/*End of While Loop*/   
    }

    private void stopWorkerThread() {
        // The empty list is queued behind earlier records, so the writer writes those before it
        // stops.
        Record record = new Record();
        record.setCdrRecords(new ArrayList<Object>());
        
        try {
            //Indicate the thread to stop once pending records have been processed.
            enqueue(record);
            initializationAndCleanupLogger.fine("Clean up: Writer thread signalled to stop processing");
        } catch (QueueingException e1) {
            // keepRunning is cleared before the interrupt. take clears the interrupt status when
            // it throws, so the loop can only exit through keepRunning.
            keepRunning = false;
            recordWriterThreadInstance.interrupt();
            initializationAndCleanupLogger.fine("Clean up: Unable to signal Writer thread to stop. Interrupting it forcefully.");
        } 
        
        //Wait for the writer thread to finish.
        try {
            // Waits for the writer to exit so that the drain below does not run alongside it.
            recordWriterThreadInstance.join();
        } catch (InterruptedException e1) {
            initializationAndCleanupLogger.severe("Clean up: Thread interrupted");
        }
    }
    

    /**
     * 
     * @param record
     * @throws QueueingException
     */
    public void enqueue(Record record) throws QueueingException{
        try {
            queue.put(record);
        } catch (InterruptedException e1) {
            throw new QueueingException(e1);
        }
    }


    /**
	 * Writes the data to the file identified by file handle passed.
	 * @param cdrRecords: The records which need to be written
	 * @param numberOfRecords: Number of records which need to be written
	 * @param source: Source of the records
	 */

	private void computeAndWriteRecords(List<Object> cdrRecords, int numberOfRecords, int source){
	   
	    try {
	        
	        // Each recursive call takes the lock again, and each level's finally releases it once.
	        lock.lock();
	        
            logInFiner("Lock obtained by File Worker");

	        int totalExpectedRecords=recordCount + numberOfRecords;
            OutputStream fileHandle = fileGenerator.getFileHandle();

	        // Example with max 100 and recordCount 70: a batch of 50 gives totalExpectedRecords
	        // 120. The first 30 fill the file, which is then handed off, and the other 20 go
	        // through the recursive call starting from recordCount 0.
	        if(checkIfFileProcessingRequired(totalExpectedRecords))
	            {
	            //Write subset of keys which once written will lead to a file of size defined by max records per file
                int recordsThatCanBeAccommodated = fileProperty.getMaxRecordPerFile()-recordCount;
	            List <Object> subList = cdrRecords.subList(0,recordsThatCanBeAccommodated );
                numberOfRecordsWritten=fileWriter.write(subList, fileHandle);
                            
                // Only a fully written sublist completes the file. If some records failed, the
                // count rises only by those written, the file stays open, and the rest of the
                // batch goes into the same file.
                if(numberOfRecordsWritten == subList.size())
                {
                    moveFileForDistribution();
                }
                else
                {
                    recordCount+=numberOfRecordsWritten;
                    deleteUnusedFile();
                }
                        
                if(cdrRecords.size() != subList.size())
                {
                    subList = cdrRecords.subList(recordsThatCanBeAccommodated,cdrRecords.size());
                    computeAndWriteRecords(subList, subList.size(), source);  
                }                    
            }                
            else
            {                
                //The record has to be written to Open File as the number of records is not sufficient to create a new file
                
                numberOfRecordsWritten=fileWriter.write(cdrRecords, fileHandle);
                    
                recordCount+=numberOfRecordsWritten;
                
                deleteUnusedFile();
                
                // Source 1 hands off the file after every batch that left records in it.
                if(source == 1 && recordCount != 0)
                    moveFileForDistribution();
            }
	    }
	    catch (FileNotFoundException e) {
	        
            // On an I/O error the rest of the batch is dropped after logging. The finally block
            // still releases the lock.
            workflowLogger.log(Level.SEVERE, "Unexpected error occured while locating file " + fileGenerator.getFileName() + " Error Details: " + e.getMessage() , e);
            return;
        }
	    catch (IOException e) {
            workflowLogger.log(Level.SEVERE, "Unexpected error occured while handling file " + fileGenerator.getFileName() + " Error Details: " + e.getMessage() , e);
            return;
	    }
	    finally
	    {
	        lock.unlock();
	        logInFiner("Lock released by File Worker");
	    }
	    
	}

	
	private void deleteUnusedFile() throws IOException
	{
		// Removes a file that was opened but holds no record, e.g. when every record of the batch
		// failed.
		if (recordCount==0)
		{
		     //No records have been written to the file during this run and hence can be deleted
		     fileGenerator.closeFile();
		     fileGenerator.deleteFile();
		}
	}
	   
	/**
	 * 
	 * @throws IOException
	 */
	private void moveFileForDistribution()throws IOException{
	    // The file is closed before the preparator is notified, so it is complete when handed
	    // over. The writer's block fill is reset because the next file starts with an empty block.
	    recordCount = 0; //Reset record count for the new  file;
	    fileWriter.reset();
	    fileGenerator.closeFile();
	    filePreparatorWorker.notifyFilePreparation(fileGenerator.getFileName());
	}
	
	
	
    /**
	 * Checks if file processing is required
	 * @param  totalExpectedRecords : total Expected Records
	 * @return boolean
	 */
	
	boolean checkIfFileProcessingRequired(int totalExpectedRecords){
	    // A maximum of 0 means no record limit. Files are then handed off only for source 1, by
	    // forceDistribution, or at clean-up.
	    return  (totalExpectedRecords >= fileProperty.getMaxRecordPerFile()) && 
				fileProperty.getMaxRecordPerFile()!=0;
	}


    private Runnable recordWriterWorker = new Runnable()
    {
        @Override
        public void run() {

            while (keepRunning && !Thread.interrupted())
            {
                try {
                    Record records = queue.take();
                    // An empty list also stops the thread when it comes through processData.
                    if(records.getCdrRecords().size()==0)
                            {
                        logInFiner(Thread.currentThread().getName() + " signalled to stop. Hence thread exiting.");
                        break;
                            }
                    writeRecords(records);
                } catch (InterruptedException e){
                }
                catch (Exception e)
                {
                    // Other exceptions are logged and the loop goes on, so one bad batch does not
                    // stop the writer.
                    workflowLogger.log(Level.SEVERE,"Thread name: " + Thread.currentThread().getName()+ 
                            "Unexpected Exception occurred while processing. Cause was "  + e.getMessage(),e);
                }
            }
        }
    };
	
	   /**
     * Writes the records of the given record to file.
     * @param record
     */
    public void writeRecords(Record record)
    {
        computeAndWriteRecords(record.getCdrRecords(), record.getCdrRecords().size(),record.getSource());
    }

    @Override
    public void processData(List<Object> objectList, int source) throws  QueueingException
    {
        Record record = new Record();
        record.setCdrRecords(objectList);
        record.setSource(source);
        enqueue(record);
    }

    /**
	 * Forces distribution of the current partial file
	 * @throws IOException 
	 */

    public void forceDistribution() throws IOException
    {
        try
        {
            // Uses the same lock as record writing, so a handoff never happens in the middle of a
            // batch.
            lock.lock();
            logInFiner("Locked obtained for forced distribution");

            if (fileGenerator.hasOpenFile())
            {
                moveFileForDistribution();
            }
        }finally
        {
            lock.unlock();
            logInFiner("Lock released by File Writer");
        }
    }

    
    public CounterHandlerInterface getCounterHandler() {
        return counterHandler;
    }


    public String getWorkingDirectory() {
        return fileProperty.getWorkingDirectory();
    }

   
}/*End of FileWorker Class*/
