/*
 * Parses one NetFlow version 9 export packet and turns its data records into map events. The
 * constructor does all the parsing: it reads the header, then, while holding the lock of the
 * collector's shared template map, expires stale templates and walks the flowsets. Templates go
 * into collector-level maps keyed by exporter address and by a key packed from source id and
 * template id. Data flowsets whose template is known are queued on this instance, and the rest are
 * buffered in the collector until their template arrives. decode() later turns the queued bytes
 * into events field by field, using the static formatters.
 */
package cmg.stdapp.netflow;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Object of this class represents the packets sent by the netflow device in case of NetFlow version 9.
 * This class inherits the AbstractNetFlowPacket class.
 */
public class NetflowV9Packet extends AbstractNetFlowPacket
{
    public static int lastPacketReceived = 0;

    /**
     * Packet count after which a learned template expires, read from the configuration in the
     * constructor; a negative value turns expiry off.
     */
    private long expiryPacketCount = -1;

    /**
     * Packs the source id above a 16-bit template id, for example source 1 and template 256 give
     * 65536 | 256 = 65792. templateId must fit in 16 bits or it spills into the source bits;
     * readUnsignedShort keeps it in 0..65535.
     */
    public static long encodeObservationDomainAsKey(long sourceId, int templateId)
    {
        return (sourceId << 16) | templateId;
    }

    /**
     * Reverses the packing by shifting off the 16 template bits and keeping 32 bits, so 65792
     * gives back 1.
     */
    public static long decodeSourceIdFromObservationDomain(long key)
    {
        return (key >> 16) & 0x00000000ffffffffL;
    }

    /**
     * Keeps the low 16 bits, so 65792 gives back 256.
     */
    public static long decodeTemplateIdFromObservationDomain(long key)
    {
        return key & 0x000000000000ffffL;
    }

    /**
     * Returns String value after reading the byte array
     *
     * @param b input byte array
     * @return String value
     */
    public static String getStringFromBytes(short[] b) {
        // Inputs that are empty or longer than 8 bytes cannot fit in a long and yield an empty
        // string.
        if (b == null || b.length == 0 || b.length > 8)
            return "";

        long value = 0x0000000000000000;
        // Combines the bytes big-endian: b[0] goes into the highest used byte. For {1, 2}, len is
        // 1, so b[0] is shifted by 8 giving 256, then b[1] adds 2, and the result is "258".
        // Elements are expected to be 0..255, as produced by getIntArrayFromByteArray.
        for (int i = b.length - 1, len = i; i >= 0; i--) {
            int j = len - i;
            value |= (((long) b[j]) << (i * 8));
        }

        return String.valueOf(value);
    }

    /**
     * Lowercase hex digits indexed by nibble value, shared by the MAC and IPv6 formatters.
     */
    public static final char[] hexDigit =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
            };

    /**
     * Returns MAC address after reading the byte array
     *
     * @param b input byte array
     * @return mac address of the string
     * ex: 08-00-20-0a-8c-6d
     *
     */
    public static String getMacAddress(short[] b) {
        // Only the first six values are used, and fewer than six yield an empty string.
        if (b == null || b.length < 6)
            return "";

        StringBuilder s = new StringBuilder();

        // Each of the first five bytes becomes two hex digits plus a hyphen, the high nibble
        // first; the sixth byte is appended without a separator.
        for (int i = 0; i < 5; i++) {
            char[] array = {hexDigit[(b[i] >> 4) & 0x0f], hexDigit[b[i] & 0x0f]};
            s.append(array).append("-");
        }

        char[] array = {hexDigit[(b[5] >> 4) & 0x0f], hexDigit[b[5] & 0x0f]};
        s.append(array);

        return s.toString();
    }

    /**
     * Returns IPv6 address after reading the byte array
     *
     * @param b input byte array
     * @return IPv6 address as String
     * ex: 2801:00db:efef:0000:0000:0000:a8c0:c29f
     *
     */
    public static String getIPv6Address(short[] b) {
        // Needs all 16 bytes and formats them as eight colon-separated groups of four hex digits,
        // keeping leading zeros and never compressing zero runs.
        if (b == null || b.length < 16)
            return "";

        StringBuilder builder = new StringBuilder();

        // Covers bytes 0 to 13 in pairs, which gives seven groups that each end in a colon; the
        // eighth group is written after the loop.
        for (int i = 0; i < 14; i += 2)
            builder.append(hexDigit[(b[i] >> 4) & 0x0f]).append(hexDigit[b[i] & 0x0f]).
                    append(hexDigit[(b[i + 1] >> 4) & 0x0f]).append(hexDigit[b[i + 1] & 0x0f]).append(":");

        builder.append(hexDigit[(b[14] >> 4) & 0x0f]).append(hexDigit[b[14] & 0x0f]).
        append(hexDigit[(b[15] >> 4) & 0x0f]).append(hexDigit[b[15] & 0x0f]);

        return builder.toString();
    }

    /**
     * Returns IPv4 address after reading the byte array
     *
     * @param b input byte array
     * @return IPv4 address as String
     * ex: 168.0.0.192
     *
     */
    public static String getIPv4Address(short[] b) {
        // Prints the first four values in decimal with dots; they must already be unsigned
        // (0..255) or the octets print as negative numbers.
        if (b == null || b.length < 4)
            return "";

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < 3; i++)
            builder.append(b[i]).append(".");
        builder.append(b[3]);

        return builder.toString();
    }

    private int recordCount;
    private int sequenceNumber;
    private int sourceId;
    /**
     * Reads the received message from just after the version field; all header and flowset parsing
     * consumes this one stream in order.
     */
    private final DataInputStream inStream;
    /**
     * Id of the flowset being parsed; makeRecord stores it as the template's flowset type, so it
     * is 0 for templates and 1 for options templates.
     */
    private int flowsetId;
    private Logger logger;
    private final String routerAddressString;

    /**
     * Collector-wide map from exporter address to templates keyed by the packed source/template
     * key; the constructor synchronizes on it.
     */
    private Map<String, Map<Long, Records>> activeTemplateRecords;
    /**
     * Per-exporter keys of expired templates; data for these keys is skipped until the template is
     * sent again.
     */
    private Map<String, Set<Long>> discardedTemplateRecords;
    /**
     * Per-exporter data flowset bodies that arrived before their template, held under the packed
     * key until addNewTemplate moves them to this packet.
     */
    private Map<String, Map<Long, List<byte[]>>> storedDataRecords;
    /**
     * Expiry deadline (a collector packet count) for each template. Insertion order is kept so the
     * oldest deadlines come first.
     */
    private LinkedHashMap<TemplatePacketCounter, Long> templateExpiryCounters;
    /**
     * Data flowset bodies to decode for this packet, grouped by their template in the order they
     * were first seen; it stays null when there are none.
     */
    private LinkedHashMap<Records, List<byte[]>> localDataRecords = null;
    /**
     * Upper bound on buffered data flowsets per exporter, counted over all keys.
     */
    private int queueSize = 0;

    public NetflowV9Packet(NetflowRemoteData data, NetflowCollector collector, Logger logger) throws Exception {
        super(data, collector);
        routerAddressString = routerAddr.getHostAddress();

        activeTemplateRecords           = collector.getActiveTemplateRecords();
        discardedTemplateRecords        = collector.getDiscardedTemplateRecords();
        storedDataRecords               = collector.getStoredDataRecords();
        templateExpiryCounters          = collector.getTemplateExpiryCounters();
        expiryPacketCount               = collector.getConfig().refreshPacket.getIntValue();
        this.logger = logger;
        queueSize                       = collector.getConfig().flowSetQueue.getIntValue();

        // Relies on the superclass to have filled inMsg, msgLength and routerAddr.
        inStream = new DataInputStream(new ByteArrayInputStream(inMsg, 0, msgLength));
        inStream.skipBytes(2); // Skip the version number field.
        // Advances the collector's packet count before any template is stamped or expired, so this
        // packet's own number is used in both.
        collector.setLastPacketReceived(collector.getLastPacketReceived() + 1);

        readHeader();
        // Expiry and flowset parsing read and change the shared template, discard and buffer maps,
        // so they run together under one lock.
        synchronized(activeTemplateRecords) {
            if (expiryPacketCount >= 0)
                checkAndExpireTemplates(collector);

            readFlowSets();
        }
    }

    /**
     * Walks the counters from the oldest deadline and stops at the first one not yet passed. For
     * example, with a refresh count of 10, a template learned at packet 5 has deadline 15. It
     * survives packet 15 (15 >= 15) and expires at packet 16. An expired template leaves the
     * active map and its key is marked as discarded.
     */
    private void checkAndExpireTemplates(NetflowCollector collector) {
        Set<Map.Entry<TemplatePacketCounter, Long>> expirySet = templateExpiryCounters.entrySet();
        Iterator<Map.Entry<TemplatePacketCounter, Long>> itr  = expirySet.iterator();

        while (itr.hasNext()) {
            Map.Entry<TemplatePacketCounter, Long> entry = itr.next();
            TemplatePacketCounter counter = entry.getKey();
            Long packetcounter = entry.getValue();
            if (packetcounter >= collector.lastPacketReceived)
                break;
            Map <Long, Records> recordsMap = activeTemplateRecords.get(counter.getAddress());
            Object obj = recordsMap.remove(counter.getTemplateId());
            if (obj != null) {
                Set<Long> discardedRecordSet = discardedTemplateRecords.get(counter.getAddress());
                if (discardedRecordSet == null) {
                    discardedRecordSet = new HashSet<Long>();
                    discardedTemplateRecords.put(counter.getAddress(), discardedRecordSet);
                }
                discardedRecordSet.add(counter.getTemplateId());
            }
            // The counter is dropped even when its template was already gone, so each deadline is
            // processed once.
            itr.remove();
        }
    }


    /**
     * Reads the header after the version: count, then 8 skipped bytes (system uptime and export
     * seconds), then the sequence number and the source id, which becomes part of every template
     * key.
     */
    private void readHeader() throws IOException {
        recordCount = inStream.readShort();
        if (recordCount == 0) {
        }
        inStream.skipBytes(8);
        sequenceNumber = inStream.readInt();
        sourceId = inStream.readInt();
    }

    /**
     * Each flowset starts with a 2-byte id and a 2-byte length that includes those 4 header bytes,
     * so each branch consumes exactly length - 4 more bytes to stay aligned with the next flowset.
     */
    private void readFlowSets() throws Exception {
        while (inStream.available() != 0) {
            flowsetId = inStream.readUnsignedShort();
            int flowSetLength = inStream.readUnsignedShort();

            // A length below 4 would make the body size negative, so the whole packet is rejected.
            if (flowSetLength < 4) {
                logger.info("Flowset length cannot be less than 4");
                throw new Exception("Flowset length cannot be less than 4");
            }
            if (flowsetId == 0) {
                readTemplateFlowset(flowSetLength);
            } else if (flowsetId == 1) {
                readOptionsTemplateFlowset(flowSetLength);
            } else if(flowsetId > 255) /* Data flowset */
            {
                // Data flowset ids are template ids, so the lookup uses the same packed key that
                // addNewTemplate stores.
                Map <Long,Records> activeRecordMap = activeTemplateRecords.get(routerAddressString);
                long key  = encodeObservationDomainAsKey(sourceId, flowsetId);
                Set <Long> discardedRecordSet = discardedTemplateRecords.get(routerAddressString);
                if(activeRecordMap != null && activeRecordMap.containsKey(key)) {
                    byte []buf = new byte[flowSetLength - 4];
                    inStream.read(buf, 0, flowSetLength - 4);
                    if (localDataRecords == null)
                        localDataRecords = new LinkedHashMap<Records, List<byte[]>>();
                    Records record = activeTemplateRecords.get(routerAddressString).get(key);
                    List<byte []> dataBytes = localDataRecords.get(record);
                    if (dataBytes == null)
                        dataBytes = new LinkedList<byte []>();
                    dataBytes.add(buf);
                    localDataRecords.put(record, dataBytes);
                }  else if(discardedRecordSet != null && discardedRecordSet.contains(key)) {
                    logger.severe("TemplateId is present in discarded templates list. Hence this record with data flowset id "
                            + flowsetId + " will not be decoded and will be discarded.");
                    inStream.skipBytes(flowSetLength-4);
                } else {
                    byte []buf = new byte[flowSetLength - 4];
                    inStream.read(buf, 0, flowSetLength - 4);
                    Map <Long,List<byte []>> dataRecordMap = storedDataRecords.get(routerAddressString);
                    if (dataRecordMap == null) {
                        dataRecordMap = new HashMap<Long, List<byte []>>();
                        storedDataRecords.put(routerAddressString, dataRecordMap);
                    }
                    // Counts every flowset buffered for this exporter across all keys before the
                    // new one is added.
                    Collection <List<byte []>> lists = dataRecordMap.values();
                    int dataSize = 0;
                    for(List<byte []> dataList: lists) {
                        dataSize += dataList.size();
                    }
                    // The list is taken out and put back, so the new body is appended after this
                    // key's older ones.
                    List <byte []> dataBytes = dataRecordMap.remove(key);
                    if (dataBytes == null)
                        dataBytes = new LinkedList<byte []>();
                    dataBytes.add(buf);
                    // When the buffer is full, the oldest body for this key is dropped. For
                    // example, with a limit of 3, 3 bodies already held and this key holding [a],
                    // the list becomes [a, new] and then [new]. If the key had no list, the new
                    // body itself is removed and an empty list is stored.
                    if (queueSize <= dataSize) {
                        logger.severe("Data Flowsets Queue size " + queueSize + " is already full. Hence this record with data flowset id "
                                + flowsetId + " will not be decoded and will be discarded.");
                        dataBytes.remove(0);
                    }
                    dataRecordMap.put(key, dataBytes);
                }
            } else {
                // Ids 2..255 are neither template nor data flowsets, so their bodies are skipped.
                inStream.skipBytes(flowSetLength - 4);
            }
        }
    }

    /**
     * Moves any data that was buffered for this key before its template arrived into this packet's
     * decode queue, so it is decoded together with the new template.
     */
    private void moveDataRecordsForDecoding (long key, Records record) {
        Map <Long,List<byte[]>> dataMap = storedDataRecords.get(routerAddressString);
        if (dataMap != null)
        {
            List <byte[]> dataBytes = dataMap.remove(key);
            if (dataBytes != null) {
                if (localDataRecords == null)
                    localDataRecords = new LinkedHashMap<Records, List<byte[]>>();
                localDataRecords.put(record, dataBytes);
            }
        }
    }

    /**
     * Each options template is made of a 6-byte header (id, scope length, options length) and then
     * 4-byte type/length pairs for the scope and option fields. The mark set after the header lets
     * a bad field rewind and skip the rest of that template.
     */
    private void readOptionsTemplateFlowset(int flowSetLength) throws IOException {
        boolean validated = true;
        int intermedLen = flowSetLength - 4;
        while (intermedLen > 0) {
            int templateId = inStream.readUnsignedShort();
            if (templateId >= 256) {
                int optionsScopeLength = inStream.readShort();
                int optionsLength = inStream.readShort();
                inStream.mark(2000);
                // Total bytes of this template including its 6-byte header, taken off the
                // remaining flowset budget before the fields are read.
                int intermediateLength = optionsLength + optionsScopeLength + 6;
                intermedLen -= intermediateLength;

                Records record = makeRecord(templateId);

                /* Options scope fields */
                for (int i = 0; i < optionsScopeLength / 4; i++) {
                    // Scope field definitions are stored without the length check used for option
                    // fields.
                    record.addScope(inStream.readUnsignedShort(),
                            (short)inStream.readUnsignedShort());
                }

                /* Options fields */
                for (int i = 0; i < optionsLength / 4; i++) {
                    int type = inStream.readUnsignedShort();
                    short len = (short)inStream.readUnsignedShort();
                    validated = validateFields(type, len, record);
                    if (validated) {
                        record.addField(type, len);
                    } else {
                        // Rewinds to just after the header and skips all scope and option
                        // definitions, so the next template starts in the right place.
                        inStream.reset();
                        inStream.skipBytes(intermediateLength - 6);
                        logger.finer("Field definition is incorrect for field type: " + type);
                        logger.finer("Discarding the Template. Template ID: " + templateId);
                        break;
                    }
                }
                if (validated)
                    addNewTemplate(templateId, record);
            } else /* Templates 0-255 are always reserved for FlowSets and OptionsTemplate flowsets*/{
                // An id below 256 is treated as the end of the templates; id 0 is taken as padding
                // and is not logged. The rest of the body is skipped, minus the 2 id bytes already
                // read.
                if (templateId != 0)
                    logger.finer("Invalid Template ID");
                inStream.skipBytes(intermedLen - 2);
                break;
            }
        }
    }

    /**
     * Each template is a 2-byte id, a 2-byte field count and 4 bytes per field. A template is
     * stored only if every field it read passed validateFields; on a bad field the stream is
     * rewound to the mark and past all its definitions.
     */
    private void readTemplateFlowset(int flowSetLength) throws IOException {

        boolean validated = false;
        int intermedLen = flowSetLength - 4;
        while (intermedLen > 0) {
            int templateId = inStream.readUnsignedShort();
            int fieldCount = inStream.readShort();
            inStream.mark(2000);
            int intermediateLength = 4 + fieldCount * 4;
            intermedLen -= intermediateLength;

            /* Processing Field records. */
            Records record = makeRecord(templateId);

            for (int i = 0; i < fieldCount; i++) {
                int type = inStream.readUnsignedShort();
                short len = (short)inStream.readUnsignedShort();
                validated = validateFields(type, len, record);
                if (validated)
                    record.addField(type, len);
                else {
                    inStream.reset();
                    inStream.skipBytes(intermediateLength - 4);
                    logger.finer("Field definition is incorrect for field type: " + type);
                    logger.finer("Discarding the Template. Template ID: " + templateId);
                    break;
                }
            }
            if (validated)
                addNewTemplate(templateId, record);
        }
    }

    /**
     * Builds an empty template bound to the packet stream and stamped with the time, the exporter,
     * the current packet count and the flowset type.
     */
    private Records makeRecord(int templateId) {
        Records record = new Records(inStream, (byte)flowsetId);
        long receiveTime = System.currentTimeMillis();
        record.setReceiveTime(receiveTime);
        record.setTemplateId(templateId);
        // The mask turns the signed header value into an unsigned 32-bit id, so -1 becomes
        // 4294967295.
        record.setObserverDomain(new ObservationDomain(routerAddressString, sourceId & 0x00000000ffffffffL));
        record.setExportPackets(collector.getLastPacketReceived());
        record.setExporter(routerAddressString);
        return record;
    }

    /**
     * Stores or replaces the template for this exporter, then restarts its expiry deadline,
     * removes it from the discarded set and pulls in any data that was waiting for it.
     */
    private void addNewTemplate(int templateId, Records record) {
        Map <Long,Records> recordMap = activeTemplateRecords.get(routerAddressString);

        if (recordMap == null) {
            recordMap = new HashMap<Long, Records>();
            activeTemplateRecords.put(routerAddressString, recordMap);
        }
        long key = encodeObservationDomainAsKey(sourceId, templateId);

        recordMap.put(key, record);
        TemplatePacketCounter counter = new TemplatePacketCounter(routerAddressString, key);
        // Removing the counter first makes the new deadline go to the end of the LinkedHashMap; a
        // put on an equal key would keep its old position and break the oldest-first order that
        // the expiry loop relies on.
        templateExpiryCounters.remove(counter);
        templateExpiryCounters.put(counter, collector.lastPacketReceived + expiryPacketCount);

        Set <Long> recordSet = discardedTemplateRecords.get(routerAddressString);
        if (recordSet != null)
            recordSet.remove(key);
        moveDataRecordsForDecoding(key, record);
    }

    /**
     * Builds events only from the bodies queued while parsing, in the order their templates were
     * first queued; a packet with no decodable data gives an empty enumeration.
     */
    @Override
    public Enumeration<MapEvent> decode(Logger logger, EventFactory eventFactory) throws IOException {
        List<MapEvent> eventList = new LinkedList<MapEvent>();
        if (localDataRecords != null) {
            Set<Map.Entry<Records, List<byte[]>>> dataEntries = localDataRecords.entrySet();
            for(Map.Entry<Records, List<byte[]>> template: dataEntries) {
                List<byte[]> bytes = template.getValue();
                Records record = template.getKey();
                List <MapEvent> events = null;
                if(record.getFlowSetType() == 0 || record.getFlowSetType() == 1) {
                    events = decodeData(bytes, record, eventFactory);
                }
                if(events != null && events.size() > 0) {
                    eventList.addAll(events);
                }
            }
        }
        return Collections.enumeration(eventList);
    }

    private List<MapEvent> decodeData(List<byte[]> bytes, Records record , EventFactory eventFactory) throws IOException {

        // A body holds as many whole records as fit its template's total length. With length 20
        // and a 44-byte body, two records are decoded and the 4 trailing padding bytes are
        // ignored; a zero length skips the body.
        int length = record.getTotalLength();
        List <MapEvent> eventList = new LinkedList<MapEvent>();
        for (byte[] data: bytes) {
            if(data != null && length > 0) {
                int recordCount = data.length / length;
                DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));

                while(recordCount > 0) {
                    MapEvent event = eventFactory.createEvent();
                    createMapEventFromFields(dataStream, record, event);
                    if (event.size() > 0) {
                        eventList.add(event);
                    }
                    recordCount--;
                }
            }
        }
        return eventList;
    }

    private MapEvent createMapEventFromFields(DataInputStream dataStream, Records record, MapEvent event) throws IOException {
        // Options data records carry their scope values first, so scope fields are read before
        // ordinary fields from the same stream.
        if (record.getScopeMap() != null) {
            createMapEventFromRecordMaps(dataStream, record, record.getScopeMap(), NetflowConstants.scopeFields, event, true);
        }

        createMapEventFromRecordMaps(dataStream, record, record.getFieldMap(), NetflowConstants.fields, event, false);
        return event;
    }

    /**
     * Reads one value per field in the map's iteration order, so that order must match the
     * template's field order for the bytes to line up. Each call also stamps the template
     * metadata, which an options record writes twice with the same values.
     */
    private void createMapEventFromRecordMaps(DataInputStream dataStream, Records record, Map <Integer,Short> map,
            NetflowFields[] constants, MapEvent event, boolean isScope) throws IOException {

        Set <Integer> set = map.keySet();
        String fieldName;

        if (set != null) {
            putTemplateInfoInMapEvent(record, event);
            for(Integer fieldType: set) {
                // A type below 1 ends the record early, leaving that record's remaining bytes
                // unread.
                if(fieldType < 1) {
                    return;
                }
                // Fields missing from the constants table get a generic "FieldType_" name so they
                // are still decoded and keep the stream aligned.
                if(fieldType <= constants.length - 1 && constants[fieldType] != null && constants[fieldType].getFieldName() != null)
                    fieldName =  constants[fieldType].getFieldName();
                else
                    fieldName =  "FieldType_" +  fieldType;

                String fieldValue = "";
                if(fieldName != null) {
                    int len = map.get(fieldType);
                    byte[] buf = new byte[len];
                    dataStream.read(buf);
                    // Converts to unsigned values so the formatters see 0..255 instead of negative
                    // bytes.
                    short[] iArray = getIntArrayFromByteArray(buf);

                    /* Creating map based on different field type */
                    Object value  = null;
                    // Scope values are always kept as raw bytes.
                    if(isScope) {
                        value = buf;
                    } else {
                        switch(fieldType) {
                        case 8:
                        case 12:
                        case 15:
                        case 18:
                        case 47:
                            value =  getIPv4Address(iArray);
                            break;

                        case 27:
                        case 28:
                        case 62:
                        case 63:
                            value = getIPv6Address(iArray);
                            break;

                        case 56:
                        case 57:
                            value = getMacAddress(iArray);
                            break;

                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                        case 21:
                        case 22:
                        case 29:
                        case 30:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 46:
                        case 48:
                        case 49:
                        case 50:
                        case 55:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                        case 64:
                            value = getStringFromBytes(iArray);
                            break;

                        // Unlisted field types keep their raw bytes as the event value.
                        default:
                            value = buf;
                            fieldValue = byteToString(buf);
                        }
                    }

                    if(value instanceof byte[])
                        fieldValue = byteToString(buf);
                    else
                        fieldValue = "Field value: " + value.toString();

                    logger.finer("Field name: " + fieldName + fieldValue);

                    // Fields with the same name overwrite each other in the event.
                    event.put(fieldName, value);
                }
            }
        }
    }

    /**
     * Adds template metadata to the event; LastReceived is the time the template was received,
     * formatted in the JVM's default time zone.
     */
    private void putTemplateInfoInMapEvent(Records record, MapEvent event) {
        Date date = new Date(record.getReceiveTime());
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        event.put("TemplateID", record.getTemplateId());
        event.put("TemplateType", record.getFlowSetType());
        event.put("Exporter", record.getExporter());
        event.put("ObservationDomain", record.getObserverDomain().getSourceId());
        event.put("LastReceived", sdf.format(date));
    }

    /**
     * Rejects a field type that the template already has, and a length that differs from a fixed
     * length in the constants table. For example, a table length of 4 rejects a declared 16, while
     * a table length of 0 accepts any length. Types past the end of the table are always accepted.
     */
    public boolean validateFields(int type, int len, Records record) {
        if(record.getFieldMap() !=null && record.getFieldMap().containsKey(type))
            return false;
        NetflowFields[] f = NetflowConstants.fields;
        if(type > f.length - 1)
            return true;
        int reqLen = f[type].getFieldLen();
        if (reqLen != 0 && reqLen != len)
            return false;

        return true;
    }

    /**
     * Lists the bytes as signed decimals with a trailing comma, so 0xC0 shows as -64; it is only
     * used in log text.
     */
    private String byteToString(byte[] buf) {

        StringBuilder s = new StringBuilder(" Total number of bytes: ");
        s.append(buf.length).append(" Byte Structure: ");
        for (byte b: buf) {
            s.append(b).append(",");
        }

        return s.toString();
    }

    private String getRouterAddressString() {

        return this.routerAddressString;
    }

    /**
     * Masks each byte to 0..255, for example -64 becomes 192.
     */
    private short[] getIntArrayFromByteArray(byte[] buf) {
        short[] sh = new short[buf.length];
        for(int i = 0;i < buf.length; i++) {
            sh[i] = (short)(buf[i] & 0xFF);
        }

        return sh;
    }
}
