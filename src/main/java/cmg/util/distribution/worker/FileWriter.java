package cmg.util.distribution.worker;

import cmg.stdapp.gtp.gtpprime.backend.counter.GTPPBackEndCounterHandler;
import cmg.util.distribution.counter.CounterHandlerInterface;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.PermissionException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class will handle writing the CDR records to the files.
 * 
 *
 */
public class FileWriter {
        
    private Logger myLogger;
    private FileProperty  fileProperty;
    /*Keeps count of bytes written when filler characters need to be written to denote a block.*/
    private int totalBytesWrittenToBlock;
    private String fillerStringReference;
    private CDRRejectionHandler cdrRejectionHandler;
    private static final String  FIXED_DELIIMITER ="|";
    
    /*Determines the size of the reference string used for filling the block*/
    private static final int MINIMUM_REFERENCE_SIZE=256;
    
    private CounterHandlerInterface counterHandler;
    
    public static final String FILES_CREATED="files.created";
    
    /**
     * 
     * This is the parameterized construction for the file writer objects.
     * 
     * @param  myLogger            , Logger Instance.
     * @param  fileProperty        , FileProperty Object.
     * @param  cdrRejectionHandler , Handler for rejected CDRs.
     * @param  counterHandler      , Counter handler instance.
     */
    
	public FileWriter(Logger myLogger,FileProperty fileProperty, CDRRejectionHandler cdrRejectionHandler, CounterHandlerInterface counterHandler)throws PermissionException {
	    this.myLogger=myLogger;
	    this.fileProperty=fileProperty;
	    this.cdrRejectionHandler = cdrRejectionHandler;
	    this.counterHandler = counterHandler;
        initialize();
	}/*End of constructor*/	
	
	/*
     * Method initialize, will initialize the CDR failure counter and the filler characters.
     * 
     * @ throws PermissionException ,if the counter could not be initialized.
     */
    
    private void initialize() throws PermissionException {
       
        counterHandler.initializeCDRFailureCounter(fileProperty);
        initializeFillerCharacter();
    
    }/*End of initialize method*/

    
    
    private void initializeFillerCharacter() {

        // Example: block capacity 2048 gives a 512-character reference, two copies of the doubled
        // block. Capacity 1000 gives 250, the first 250 characters of it. A capacity under 4 gives
        // an empty reference.
        int optimumFillerCharLength=fileProperty.getBlockCapacity()/4;
        // Eight doublings make the block 256 times the filler string, e.g. 256 characters for a
        // single filler character.
        StringBuffer referenceBuffer = new StringBuffer(MINIMUM_REFERENCE_SIZE);
        referenceBuffer.append(fileProperty.getFillerCharacter());
        
        /* Idea here is to create a reference block which can be used repeatedly to denote filler characters to fill up blocks.
         * Unit character is multiplied exponentially by 2 to ensure that its converted into a running refernce block against which
         * we can always find sub sets to create any length of string to denote fillers
         */
        for(int i=1;i<MINIMUM_REFERENCE_SIZE;)
        {
            i=i*2;
            referenceBuffer.append(referenceBuffer.toString());
        }

        /*
         * Build the filler reference of the optimum length out of whole reference blocks plus the remaining part.
         */
        int multiplier=optimumFillerCharLength/referenceBuffer.length();
        int remainder=optimumFillerCharLength%referenceBuffer.length();
        
        StringBuffer buffer1=new StringBuffer(optimumFillerCharLength);
        for(int i=0;i<multiplier;i++){
            buffer1.append(referenceBuffer.toString());
        }
        if(remainder!=0)
            buffer1.append(referenceBuffer.substring(0,remainder));
        
        this.fillerStringReference=buffer1.toString();
        
    }


    /**
	 * Writes the data to the file identified by file handle passed.
	 * @param recordList: The records which need to be written
	 * @param fileHandle: The stream the records are written to
	 * @return number of records written successfully
	 */

	int write(List<Object> recordList, OutputStream fileHandle)throws FileNotFoundException, IOException{
	    int recordSuccessfullyWritten = 0;
	    byte[] recordsToBeWritten=null;
	    int numberOfRecordsFailed = 0;

	    // The ASCII path expects MapEvent records, the other path byte[]. The whole batch is
	    // converted before one write, so an IOException counts the whole batch as failed.
	    if(fileProperty.isAsciiEncodingRequired()){

	       try {
            recordsToBeWritten = convertMapToByteArray(recordList);
            fileHandle.write(recordsToBeWritten);
           } catch (IOException e) {
                   numberOfRecordsFailed = recordList.size();

            myLogger.log(Level.SEVERE,"Failed to write data to file.",e);
           } 

	       }else{
	        
	        numberOfRecordsFailed  = writeEncodedRecords(fileHandle, recordList);

	    }

        //Count only those records which are written successfully to file.
        recordSuccessfullyWritten = recordList.size() - numberOfRecordsFailed;

            // The GTPP handler is given the success count, any other handler the failure count.
            if(counterHandler instanceof GTPPBackEndCounterHandler)
                counterHandler.increaseCDRSuccessfullyWrittenToDiskCount(recordSuccessfullyWritten);
            else
                counterHandler.increaseCDRFailureCount(numberOfRecordsFailed);

        if(myLogger.isLoggable(Level.FINER))
            myLogger.finer((recordList.size() - numberOfRecordsFailed) + " records written to file.");
        
	    return recordSuccessfullyWritten;
	}

    /**
     * This method is responsible to write the records based on the requirement of the data structure like block/non block
     * written to the file.
     * @param writer
     * @param records
     * @return number of records failed
     */
    private int writeEncodedRecords(OutputStream writer,List<Object> records) {
        if(fileProperty.isBlockedOutputRequired()){
            return writeDataInBlocks(writer, records);
        }
        else
        {
            // Records are joined in memory and written in one call. Any failure counts the whole
            // batch as failed.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            for(Object record:records){
                try {
                    stream.write((byte[]) record);
                } catch (IOException e) {
                    myLogger.log(Level.SEVERE, "Error : Unable to add records to stream.",e);
                    return records.size();
                }
            }

            try {
                writer.write(stream.toByteArray());
            }catch (Exception e) {
                myLogger.log(Level.SEVERE, "Error : Unable to write CDR records to file.",e);
                return records.size();
            }
        }   return 0;  
    }

    public void reset()
    {
        totalBytesWrittenToBlock=0;
    }
	
    /**
     * This method is responsible to write the records in blocks rather than writing them as sequential stream in the file.
     * @param writer
     * @param records
     * @return number of records failed
     */
    private int writeDataInBlocks(OutputStream writer,List<Object> records) {
        int blockCapacity=fileProperty.getBlockCapacity();
        int numberOfRecordsFailed = 0;
        int recordsStarted = 0;

        for(Object record:records){
            recordsStarted++;
            byte[] cdrRecord = (byte[]) record;
            /*
             * Calculate the total number of bytes Expected to be written to the block , if this new record is written
             */
            int expectedRecordLength=totalBytesWrittenToBlock + cdrRecord.length;
            
            // Example with capacity 100 and 70 bytes used: a 20-byte record gives 90 and needs no
            // filler. A 30-byte record fills the block exactly and the counter goes to 0. A
            // 40-byte record gets 30 filler bytes, starts the next block, and leaves the counter
            // at 40.
            if(expectedRecordLength<blockCapacity)
                //Current Record can be written to current Block . No filler characters are required
                totalBytesWrittenToBlock+=cdrRecord.length;
            else{
                    if(expectedRecordLength==blockCapacity)
                        //Current Record fills up the current block 100%
                        totalBytesWrittenToBlock=0;

                else{

                        // A record longer than a block cannot be aligned. It goes to the rejection
                        // handler, is counted as failed, and no bytes are written for it.
                        if(cdrRecord.length > blockCapacity)
                        {
                            cdrRejectionHandler.rejectCDR(cdrRecord);
                            numberOfRecordsFailed++;
                            continue;
                        }

                    else{

                        /*
                         * Required Filler character length=Block Capacity-Total Current data written
                         */
                        int fillerStringLength=blockCapacity - totalBytesWrittenToBlock;
                        
                        // This needs a non-empty fillerStringReference, i.e. block capacity of at
                        // least 4. Padding is sized in characters, so it fills the block exactly
                        // only when the filler character is one byte in the default charset.
                        StringBuffer fillerBuffer = new StringBuffer(fillerStringLength);

                        int multiplier=fillerStringLength/fillerStringReference.length();
                        int remainder=fillerStringLength%fillerStringReference.length();
                        
                        for(int i=0;i<multiplier;i++){
                            fillerBuffer.append(fillerStringReference);
                        }
                        
                        if(remainder!=0)
                            fillerBuffer.append(fillerStringReference.substring(0,remainder));
                        
                        try {
                            writer.write(fillerBuffer.toString().getBytes());
                        } catch (IOException e) {
                            myLogger.log(Level.SEVERE, "Unable to write CDR records to file. CDR records may be partially written.", e);
                            //the current record and those after it are not written either
                            return numberOfRecordsFailed + records.size() - recordsStarted + 1;
                        }                             
                        
                        // A record exactly one block long leaves the counter at capacity. The next
                        // record then gets zero filler bytes.
                        totalBytesWrittenToBlock=cdrRecord.length;
                                            }
                    }
            }      
            try {
                writer.write(cdrRecord);
            } catch (IOException e) {
                // Rolled back so that the next record's filler is based only on bytes counted as
                // written.
                totalBytesWrittenToBlock = expectedRecordLength == blockCapacity ? blockCapacity - cdrRecord.length
                        : totalBytesWrittenToBlock - cdrRecord.length;
                numberOfRecordsFailed++;
                myLogger.log(Level.SEVERE, "Unable to write CDR records to file. CDR records may be partially written.", e);
            }
            
        }
        return numberOfRecordsFailed;
    }

    
    /**
     * This method is responsible for converting the list of map values into byte array.
     * @param cdrRecords
     * @return byte[] Array of record list.
     * @throws IOException
     */
    private byte[] convertMapToByteArray(List<Object> cdrRecords) throws IOException {

        Object[][] eventList = fileProperty.getEventList();
        
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        for (Object cdrRecord :cdrRecords)
        {
            MapEvent mapEvent = (MapEvent) cdrRecord;
            StringBuilder keyValue = new StringBuilder();

            for (int j = 0; j < eventList.length; j++)
            {

                // Example: event list [A, <empty>, B], delimiter ";", A = 1 and B missing gives
                // "1;;" followed by a newline.
                if(String.valueOf(eventList[j][0]).equals("<empty>"))
                {
                    String newString = fileProperty.getDelimeter();
                    keyValue.append(newString);

                }/*End of if loop*/
                else if(String.valueOf(eventList[j][0]).equals("$DUMP_PARAMS"))
                {
                    // Dump columns write each non-null value followed by the delimiter, or by "|"
                    // when the delimiter is null or empty. This holds even at the end of the line.
                    for (Object paramValue : mapEvent.getParameterContainer().values())
                    {
                        if (paramValue !=null){
                            keyValue.append(paramValue.toString());
                            if(fileProperty.getDelimeter() !=null && !fileProperty.getDelimeter().equals("")){
                                keyValue.append(fileProperty.getDelimeter());
                            }else{
                                keyValue.append(FIXED_DELIIMITER);
                            }
                        }
                    }
                }/*End of else if*/
                else if(String.valueOf(eventList[j][0]).equals("$DUMP_PARAMS_WITH_NAME"))
                {                   
                    for(Iterator iterator =  mapEvent.getParameterContainer().entrySet().iterator();iterator.hasNext();)
                    {
                        Object paramValue = (Map.Entry) iterator.next();
                        if (paramValue !=null){
                            keyValue.append(paramValue.toString());
                            if(fileProperty.getDelimeter() !=null && !fileProperty.getDelimeter().equals("")){
                                keyValue.append(fileProperty.getDelimeter());
                            }else{
                                keyValue.append(FIXED_DELIIMITER);
                            }
                        }
                    }
                }/*End of else  if*/
                else
                {                    
                    Object newObject = mapEvent.getParameter(String.valueOf(eventList[j][0]));
                    String newString;
                    
                    if (newObject == null)
                    {
                        /*Missing values are written as empty strings.*/
                        newString="";
                        if (this.myLogger.isLoggable(Level.FINER))
                        {
                            this.myLogger.finer("Key value (" + String.valueOf(eventList[j][0]) + ") could not be found!");
                        }
                    }else{
                        newString = newObject.toString();
                    }
                    keyValue.append(newString);
                    // Named columns get the delimiter between them but not after the last one. A
                    // missing value still keeps its column.
                    if (j < (eventList.length-1))
                    {
                        keyValue.append(fileProperty.getDelimeter());
                    }
                }
            }
            keyValue.append("\n");
            try{
                // ISO-8859-1 gives one byte per character, and characters outside it are replaced.
                // Every JVM supports this charset, so the fallback is not expected to run.
                result.write(keyValue.toString().getBytes("ISO-8859-1"));
            }
            catch (UnsupportedEncodingException e)
            {
                result.write(keyValue.toString().getBytes());
            }
        }/*End of For Loop*/
        return result.toByteArray();
        
    }/*End of convertMapToByteArray method*/

}/*End of File writer Class*/
