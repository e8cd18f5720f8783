/*
 * Writes batches of CDR records to a caller-supplied stream in one of two forms, chosen by the
 * file properties. In ASCII mode each record is a MapEvent rendered as one delimited text line,
 * with its fields ordered by the configured event list. Otherwise each record is a byte array that
 * is written either all at once or packed into fixed-size blocks padded with a filler byte. Block
 * packing keeps the fill level of the current block in a field that carries over between write
 * calls until reset() zeroes it. The filler pattern is built once in the constructor and copied
 * for every padding. Failed records are added to the counter handler and subtracted from the count
 * that write returns.
 */
package cmg.stdapp.distributor.worker;

import cmg.stdapp.distributor.counter.DistributorCounterHandler;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.util.PermissionException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.logging.Level;

/**
 * This class is responsible for writing decoded messages into the file. it
 * basically deals with two formats ASCII & binary.
 */
public class FileWriter {
    private SubComponentLogger subComponentLogger;
    private FileProperty fileProperty;
    /**
     * Bytes already in the current block, from 0 up to the block capacity. Only block packing and
     * reset() change it.
     */
    private int totalBytesWrittenToBlock;
    private CDRRejectionHandler cdrRejectionHandler;
    /**
     * Used by the parameter-dump markers in place of the configured delimiter when that delimiter
     * is null or empty.
     */
    private static final String FIXED_DELIIMITER = "|";
    /**
     * The doubling loop in initializeFillerCharacter() fills the reference pattern exactly only if
     * this size is a power of two.
     */
    private static final int MINIMUM_REFERENCE_SIZE = 256;
    private DistributorCounterHandler counterHandler;
    public static final String FILES_CREATED = "files.created";
    /**
     * Filler pattern of a quarter of the block capacity, copied from whenever a block is padded;
     * it is set only when blocked output is on.
     */
    private ByteBuffer buffer;

    /**
     * Creates a writer for the given file properties and initializes the
     * failure counter and, for blocked output, the filler buffer.
     */
    public FileWriter(final SubComponentLogger subComponentLogger, final FileProperty fileProperty,
            final CDRRejectionHandler cdrRejectionHandler, final DistributorCounterHandler counterHandler) throws PermissionException {
        this.subComponentLogger = subComponentLogger;
        this.fileProperty = fileProperty;
        this.cdrRejectionHandler = cdrRejectionHandler;
        this.counterHandler = counterHandler;
        initialize();
    }

    /**
     * Initializes the CDR failure counter and the filler character buffer.
     */
    private void initialize() throws PermissionException {
        // Sets up the failure counter for this file before any write can add to it.
        counterHandler.initializeCDRFailureCounter(fileProperty);
        // Only blocked binary output pads blocks, so the filler pattern is built only for that
        // case.
        if (fileProperty.isBlockedOutputRequired())
            initializeFillerCharacter();
    }

    private void initializeFillerCharacter() {
        // Example: a block capacity of 100 gives a 25-byte filler pattern.
        final int optimumFillerCharLength = fileProperty.getBlockCapacity() / 4;

        ByteBuffer referenceBuffer = ByteBuffer.allocate(MINIMUM_REFERENCE_SIZE);
        // The setting is parsed as a hexadecimal number and the cast keeps its low eight bits, so
        // "FF" becomes the byte -1.
        Byte fillerByte = (byte) Integer.parseInt(fileProperty.getFillerCharacter(), 16);
        referenceBuffer.put(fillerByte.byteValue());
        // Double the filled part on each pass until the reference buffer is full
        for (int i = 1; i < MINIMUM_REFERENCE_SIZE; i = i * 2) {
            // Each pass copies the filled prefix and appends it after itself, so the position goes
            // 1, 2, 4 and so on up to 256 over eight passes.
            final int position = referenceBuffer.position();
            final byte[] bytes = new byte[position];
            referenceBuffer.position(0);
            referenceBuffer = referenceBuffer.get(bytes, 0, bytes.length);
            referenceBuffer.put(bytes, 0, bytes.length);
        }

        // Tiles the 256-byte pattern over the target. A 25-byte target gets no whole copy and a
        // 25-byte remainder; a 1024-byte target gets four whole copies.
        final int multiplier = optimumFillerCharLength / referenceBuffer.capacity();
        final int remainder = optimumFillerCharLength % referenceBuffer.capacity();

        this.buffer = ByteBuffer.allocate(optimumFillerCharLength);
        this.buffer = populateByteBuffer(this.buffer, referenceBuffer, multiplier, remainder);
    }

    /**
     * Writes the given records to the file, either as ASCII lines or as
     * encoded bytes.
     *
     * @param recordList
     *            The CDR records to be write to file
     * @param fileHandle
     *            The file handle for the file being written
     * @return the number of messages successfully written to the file
     * @throws IOException
     *             Hits an IO error
     * @throws FileNotFoundException
     *             File not found.
     */
    int write(final List<Object> recordList, final OutputStream fileHandle) throws FileNotFoundException, IOException {
        int recordSuccessfullyWritten = 0;
        byte[] recordsToBeWritten = null;
        int numberOfRecordsFailed = 0;
        if (fileProperty.isAsciiEncodingRequired()) {
            // The whole batch is rendered and written in one call, so any IOException, from
            // rendering or from writing, marks every record in the batch as failed.
            try {
                recordsToBeWritten = convertMapToByteArray(recordList);
                fileHandle.write(recordsToBeWritten);
            } catch (IOException e) {
                numberOfRecordsFailed = recordList.size();
                subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE,
                        "Failed to write data to file.", e);
            }
        } else {
            // The binary path returns its own failure count, which includes records rejected as
            // too large for a block.
            numberOfRecordsFailed = writeEncodedRecords(fileHandle, recordList);
        }
        // Example: 10 records with 2 failures return 8 and add 2 to the failure counter.
        recordSuccessfullyWritten = recordList.size() - numberOfRecordsFailed;
        counterHandler.increaseCDRFailureCount(numberOfRecordsFailed);
        if (subComponentLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER))
            subComponentLogger.getLogger(SubComponent.MessageProcessing).finer(
                    (recordList.size() - numberOfRecordsFailed) + " records written to file.");
        return recordSuccessfullyWritten;
    }

    /**
     * Writes byte-array records and returns how many failed. Unblocked output gathers every record
     * in memory and writes them in one call, so the result is either 0 or the whole batch, and the
     * block fill level is left alone.
     */
    private int writeEncodedRecords(final OutputStream writer, final List<Object> records) {
        if (fileProperty.isBlockedOutputRequired()) {
            return writeDataInBlocks(writer, records);
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (Object record : records) {
                try {
                    stream.write((byte[]) record);
                } catch (IOException e) {
                    subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE,
                            "Error : Unable to add records to stream.", e);
                    return records.size();
                }
            }
            try {
                writer.write(stream.toByteArray());
                return 0;
            } catch (Exception e) {
                subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE,
                        "Error : Unable to write CDR records to file.", e);
                return records.size();
            }
        }
    }

    /**
     * Makes the next block start empty; otherwise block packing continues from the fill level left
     * by earlier write() calls.
     */
    public void reset() {
        totalBytesWrittenToBlock = 0;
    }

    /**
     * Packs records into fixed-size blocks so that no record crosses a block boundary, writing
     * filler before any record that would not fit. Returns the number of records that were not
     * written.
     */
    private int writeDataInBlocks(final OutputStream writer, final List<Object> records) {
        int blockCapacity = fileProperty.getBlockCapacity();
        int numberOfRecordsFailed = 0;
        int recordsStarted = 0;
        for (Object record : records) {
            recordsStarted++;
            final byte[] cdrRecord = (byte[]) record;
            final int expectedRecordLength = totalBytesWrittenToBlock + cdrRecord.length;
            // A record that leaves room adds to the fill level. One that fills the block exactly
            // sets the level to 0, so the next record opens a new block. One that overflows leads
            // to padding or rejection.
            if (expectedRecordLength < blockCapacity) {
                totalBytesWrittenToBlock += cdrRecord.length;
            } else if (expectedRecordLength == blockCapacity) {
                totalBytesWrittenToBlock = 0;
            } else {
                // A record longer than a whole block can never fit. It goes to the rejection
                // handler and counts as failed, with nothing written and the fill level unchanged.
                if (cdrRecord.length > blockCapacity) {
                    cdrRejectionHandler.rejectCDR(cdrRecord);
                    numberOfRecordsFailed++;
                    continue;
                }
                // Pad the rest of the current block with filler bytes
                final int fillerStringLength = blockCapacity - totalBytesWrittenToBlock;
                // Example: with capacity 100, a fill of 70 and a 40-byte record, 30 filler bytes
                // are needed; with the 25-byte pattern that is one whole copy plus a 5-byte
                // remainder.
                ByteBuffer fillerBuffer = ByteBuffer.allocate(fillerStringLength);
                final int fillerMultiplier = fillerStringLength / this.buffer.capacity();
                final int fillerRemainder = fillerStringLength % this.buffer.capacity();
                fillerBuffer = populateByteBuffer(fillerBuffer, this.buffer, fillerMultiplier, fillerRemainder);

                byte[] fillerByteToBeWritten;
                try {
                    fillerByteToBeWritten = new byte[fillerStringLength];
                    // populateByteBuffer leaves the position at the end, so it is rewound before
                    // the filler is read back out.
                    fillerBuffer.position(0);
                    fillerBuffer = fillerBuffer.get(fillerByteToBeWritten, 0, fillerByteToBeWritten.length);
                    writer.write(fillerByteToBeWritten);
                } catch (IOException e) {
                    subComponentLogger.getLogger(SubComponent.MessageProcessing).log(
                            Level.SEVERE,
                            "Unable to write CDR records to file. CDR records may be partially written.", e);
                    // Counts earlier failures, the current record and every record after it. With
                    // 5 records, no earlier failures and the filler failing on the third, this is
                    // 0 + 5 - 3 + 1 = 3. The fill level is left as it was.
                    return numberOfRecordsFailed + records.size() - recordsStarted + 1;
                }
                // After the padding, the record opens a fresh block.
                totalBytesWrittenToBlock = cdrRecord.length;
            }
            try {
                writer.write(cdrRecord);
            } catch (IOException e) {
                // Rolls back the fill level so the failed record takes no space. An exact fill
                // restores the level from before it, and a fitting record subtracts its length.
                // After padding the level becomes 0, since that block was already padded out.
                totalBytesWrittenToBlock = expectedRecordLength == blockCapacity ? blockCapacity - cdrRecord.length
                        : totalBytesWrittenToBlock - cdrRecord.length;
                numberOfRecordsFailed++;
                subComponentLogger.getLogger(SubComponent.MessageProcessing).log(Level.SEVERE,
                        "Unable to write CDR records to file. CDR records may be partially written.", e);
            }
        }
        return numberOfRecordsFailed;
    }

    /**
     * Renders each MapEvent as one text line whose fields come from the first column of each
     * event-list row, then encodes all the lines into one byte array.
     */
    private byte[] convertMapToByteArray(List<Object> cdrRecords) throws IOException {
        final Object[][] eventList = fileProperty.getEventList();
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        for (Object cdrRecord : cdrRecords) {
            final MapEvent mapEvent = (MapEvent) cdrRecord;
            StringBuilder keyValue = new StringBuilder();
            Object newObject;
            String newString;
            for (int j = 0; j < eventList.length; j++) {
                // The "<empty>" marker stands for a blank field and adds only a delimiter.
                if (String.valueOf(eventList[j][0]).equals("<empty>")) {
                    newString = fileProperty.getDelimeter();
                    keyValue.append(newString);
                } else if (String.valueOf(eventList[j][0]).equals("$DUMP_PARAMS")) {
                    // Adds every non-null parameter value, each followed by a delimiter, including
                    // the last one.
                    for (Object paramValue : mapEvent.getParameterContainer().values()) {
                        if (paramValue != null) {
                            keyValue.append(paramValue.toString());
                            if ((fileProperty.getDelimeter() == null || (fileProperty.getDelimeter().equals("")))) {
                                keyValue.append(FIXED_DELIIMITER);
                            } else {
                                keyValue.append(fileProperty.getDelimeter());
                            }
                        }
                    }
                } else if (String.valueOf(eventList[j][0]).equals("$DUMP_PARAMS_WITH_NAME")) {
                    // Same as the branch above, but adds each parameter entry's string form rather
                    // than only its value.
                    for (Object paramValue : mapEvent.getParameterContainer().entrySet()) {
                        if (paramValue != null) {
                            keyValue.append(paramValue.toString());
                            if ((fileProperty.getDelimeter() == null || (fileProperty.getDelimeter().equals("")))) {
                                keyValue.append(FIXED_DELIIMITER);
                            } else {
                                keyValue.append(fileProperty.getDelimeter());
                            }
                        }
                    }
                } else {
                    // Any other row names one parameter, and a missing one gives an empty field. A
                    // delimiter follows every such row but the last. Example: rows a, b, c with
                    // delimiter "," and b missing give "1,,3".
                    newObject = mapEvent.getParameter(String.valueOf(eventList[j][0]));
                    if (newObject == null) {
                        newString = "";
                        if (subComponentLogger.getLogger(SubComponent.MessageProcessing).isLoggable(Level.FINER))
                            subComponentLogger.getLogger(SubComponent.MessageProcessing).finer(
                                    "Key value (" + String.valueOf(eventList[j][0]) + ") could not be found!");
                    } else {
                        newString = newObject.toString();
                    }
                    keyValue.append(newString);
                    if (j < (eventList.length - 1)) {
                        keyValue.append(fileProperty.getDelimeter());
                    }
                }
            }
            // Each record ends with a newline, so the output has one line per record.
            keyValue.append("\n");
            try {
                // ISO-8859-1 maps each char to one byte; the catch falls back to the platform
                // default charset.
                result.write(keyValue.toString().getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                result.write(keyValue.toString().getBytes());
            }
        }
        return result.toByteArray();
    }

    /**
     * Copies the whole reference buffer into the target multiplier times, then its first remainder
     * bytes, and returns the target with its position just past the copied bytes. The target must
     * have room for multiplier times the reference capacity plus remainder, or put throws
     * BufferOverflowException.
     */
    private ByteBuffer populateByteBuffer(final ByteBuffer buffertoFill, ByteBuffer referenceBuffer, final int multiplier, final int remainder) {
        final int capacityOfRefBuffer = referenceBuffer.capacity();
        // Moving the position to the capacity sizes the copy array to the full reference length.
        // Every read rewinds to 0 first, so the position the reference comes in with does not
        // matter.
        referenceBuffer.position(capacityOfRefBuffer);
        final int positionOfreferenceBuffer = referenceBuffer.position();
        byte[] bytes = new byte[positionOfreferenceBuffer];
        for (int i = 0; i < multiplier; i++) {
            referenceBuffer.position(0);
            referenceBuffer = referenceBuffer.get(bytes, 0, bytes.length);
            buffertoFill.put(bytes, 0, bytes.length);
        }
        if (remainder != 0) {
            byte[] remainderBytes = new byte[remainder];
            referenceBuffer.position(0);
            referenceBuffer = referenceBuffer.get(remainderBytes, 0, remainderBytes.length);
            buffertoFill.put(remainderBytes, 0, remainderBytes.length);
        }
        return buffertoFill;
    }
}
