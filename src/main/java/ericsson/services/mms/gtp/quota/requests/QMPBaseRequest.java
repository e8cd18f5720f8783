/*
 * Base for QMP request types that move a packet made of a header part and a body part between
 * bytes and map events. Subclasses set the header and request packet fields in their constructors
 * and supply the header lengths and the two validation hooks. Incoming bytes go through
 * prepareInstance(byte[]), which splits header from body using the length in the header; decode
 * then merges both packets' incoming events. Outgoing map events go through encode, which builds
 * both parts, patches the length into the header and runs validateResponse. decodeReceiverResponse
 * reads a response the same way, through the outgoing side of the packets.
 */
package ericsson.services.mms.gtp.quota.requests;

import cmg.protocols.gtp.GTPPayLoadValidationException;
import cmg.protocols.gtp.GTPUtil;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.protocols.gtp.requests.GTPPayLoad;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.packets.QMPPacketBase;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPElement;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPGroupedBaseAttribute;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class QMPBaseRequest implements GTPPayLoad {

    /**
     * Returned by getName; set once in the constructor.
     */
    private String requestName;
    protected Logger myLogger;
    /**
     * Header and body packets, set by subclass constructors; the decode, encode and prepare
     * methods dereference both, so they must be set before any of those calls.
     */
    protected QMPPacketBase header;
    protected QMPPacketBase request;

    public QMPBaseRequest(String name, Logger logger) {
        requestName = name;
        myLogger = logger;
    }

    /**
     * Decodes the incoming header and request packets and returns their
     * elements combined in one MapEvent.
     * 
     * @return a MapEvent Containing Request Elements
     * @throws GTPPayLoadValidationException
     */
    public MapEvent decode() throws GTPPayLoadValidationException {
        // Header parameters are added first, then request parameters, into one fresh event.
        MapEvent event = MapEventFactory.createDummyMapEvent();

        try {
            event.addParameters(header.getIncomingEvent());
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Received QMP Header Input Parameters");
                myLogger.finer(header.getIncomingEvent().toString());
            }
            event.addParameters(request.getIncomingEvent());
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Received QMP Request Parameters");
                myLogger.finer(request.getIncomingEvent().toString());
            }
            return event;
        } catch (Exception ex) {
            // Every failure is logged and rethrown as GTPPayLoadValidationException; a
            // QMPValidationException keeps its error attribute when it has one.
            myLogger.severe("Encountered a severe error in QMP Packet decoding :" + ex.getMessage());
            if (ex instanceof QMPValidationException) {
                QMPValidationException qmpEx = (QMPValidationException) ex;

                if (qmpEx.getErrorAttribute() != null)
                    throw new GTPPayLoadValidationException(qmpEx.getMessage(), qmpEx.getErrorAttribute());

                else
                    throw new GTPPayLoadValidationException(qmpEx.getMessage());
            } else
                throw new GTPPayLoadValidationException(ex.getMessage());
        }
    }

    /**
     * Validates the output that was received from the onLineConfig and
     * constructs it to an byte array. This byte array is now what is sent out
     * on the wire to the Elements
     * 
     * @return a byte array that is constructed from the Output MapEvent
     * @throws GTPPayLoadValidationException
     */
    public byte[] encode(MapEvent event) throws GTPPayLoadValidationException {
        try {

            // The header is generated first from the event, and its length bytes are overwritten
            // below once the body size is known.
            byte[] headerbytes = header.generateOutgoingBytes(event);
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("QMP Header response Parameters");
                printList("QMP Header response Parameters", header.getOutgoingRequest());
            }

            byte[] packetBytes = request.generateOutgoingBytes(event);
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("QMP Header response Parameters");
                printList("QMP Header response Parameters", request.getOutgoingRequest());
            }

            // REset packet Length in Header

            int templength = packetBytes.length + 2;
            // Writes templength big-endian into header bytes 1 and 2: a 300-byte body gives 302,
            // so byte 1 is 1 and byte 2 is 46.
            headerbytes[1] = (byte) (templength / 256);
            headerbytes[2] = (byte) (templength % 256);

            // Special Validation for response packet
            validateResponse();

            // Reached only when validateResponse accepted the generated packets; the result is the
            // header bytes followed by the body bytes.
            ByteBuffer bf = ByteBuffer.allocate(headerbytes.length + packetBytes.length);
            bf.put(headerbytes);
            bf.put(packetBytes);

            return bf.array();
        } catch (QMPValidationException ex) {
            // Only QMPValidationException is converted here; other exceptions reach the caller
            // unchanged.
            throw new GTPPayLoadValidationException(ex.getMessage());
        }

    }

    /**
     * Hook run by encode after both outgoing packets are built; throwing rejects the response.
     */
    protected abstract void validateResponse() throws QMPValidationException;

    /**
     * Hook run last in prepareInstance(byte[]), after the body packet has been parsed.
     */
    protected abstract void validateRequest() throws QMPValidationException;

    /**
     * Number of bytes prepareInstance(byte[]) takes from the start of the input as the header.
     */
    protected abstract int getHeaderLength();

    /**
     * Header size that decodeReceiverResponse reads from response bytes; it can differ from the
     * request header size.
     */
    protected abstract int getResponseHeaderLength();

    protected void printList(String message, List<QMPElement> list) {
        // Converts the list with decodeList just for logging; the callers shown check the FINER
        // level before calling.
        MapEvent map = decodeList(list);
        myLogger.finer(message + map.toString());
    }

    /**
     * Prepares the instance of this class using the Incoming byte array
     * 
     * @param input
     *            - a byte array containing the entire Protocols packet
     * @throws QMPValidationException
     */
    public void prepareInstance(byte[] input) throws QMPValidationException {

        // The first getHeaderLength() bytes are the header, and the body starts directly after
        // them.
        byte[] headerarray = new byte[getHeaderLength()];
        int src_start = 0;
        int dest_start = 0;

        GTPUtil.moveBytestoArray(input, headerarray, src_start, dest_start, headerarray.length);

        header.prepareInstance(headerarray);
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("QMP Header Input Parameters");
            printList("QMP Header Input Parameters", header.getIncomingRequest());
        }

        int packetLength;
        try {
            // 61183: total packet length element in the header
            packetLength = header.getIncomingElementbyCode(QMPConstants.QMPHeaderMessage_LengthCode).getIntValue();
        } catch (IllegalTypeFormatException e) {
            throw new QMPValidationException(e.getMessage());
        }

        src_start = src_start + headerarray.length;

        // The body must fit in what remains after the header: with a 20-byte input and a 4-byte
        // header, lengths 0 to 16 pass. Bytes beyond the stated length are left unread.
        if (packetLength < 0 || packetLength > input.length - src_start) {
            throw new QMPValidationException("Illegal packet length in QMP header : " + packetLength);
        }

        byte[] packetArray = new byte[packetLength];
        GTPUtil.moveBytestoArray(input, packetArray, src_start, dest_start, packetArray.length);

        // The body packet is given exactly packetLength bytes.
        request.prepareInstance(packetArray);
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("QMP Request Input Parameters");
            printList("QMP Request Input Parameters", request.getIncomingRequest());
        }
        // Special Validation for request packet
        validateRequest();
    }

    /**
     * Factories for the concrete type; the subclasses shown build a new instance and prepare it
     * from the event or the bytes.
     */
    abstract public QMPBaseRequest getInstance(MapEvent event) throws QMPValidationException;

    abstract public QMPBaseRequest getInstance(byte[] input) throws QMPValidationException;

    /**
     * Turns each element into a string parameter keyed by its attribute name, with the conversion
     * chosen by attribute type; types not matched by the earlier branches fall back to
     * getStringValue.
     */
    public MapEvent decodeList(List<QMPElement> list) {
        MapEvent map = MapEventFactory.createDummyMapEvent();
        for (QMPElement currentElement : list) {
            try {
                if (!currentElement.getAttribute().isGrouped()) {
                    if (currentElement.getAttribute().getType() == QMPConstants.Type.Int)
                        map.addParameter(currentElement.getAttribute().getName(),
                                String.valueOf(currentElement.getIntValue()));

                    else if (currentElement.getAttribute().getType() == QMPConstants.Type.Bytes) {
                        String result = GTPUtil.constructStringFromUnknownType(currentElement);
                        map.addParameter(currentElement.getAttribute().getName(), result);
                    } else if (currentElement.getAttribute().getType() == QMPConstants.Type.Long) {
                        map.addParameter(currentElement.getAttribute().getName(),
                                String.valueOf(currentElement.getLongValue()));
                    } else if (currentElement.getAttribute().getType() == QMPConstants.Type.SignedInt) {
                        map.addParameter(currentElement.getAttribute().getName(),
                                String.valueOf(currentElement.getSignedIntValue()));
                    } else if (currentElement.getAttribute().getType() == QMPConstants.Type.SignedLong) {
                        map.addParameter(currentElement.getAttribute().getName(),
                                String.valueOf(currentElement.getSignedLongValue()));
                    } else
                        map.addParameter(currentElement.getAttribute().getName(), currentElement.getStringValue());
                } else {
                    // Grouped attributes decode themselves through parseElement and their
                    // parameters are merged in; if parsing throws, the stack trace is printed and
                    // the group is left out of the map.
                    QMPGroupedBaseAttribute groupedAttr = (QMPGroupedBaseAttribute) currentElement.getAttribute();
                    try {
                        map.addParameters(groupedAttr.parseElement(currentElement));
                    } catch (QMPValidationException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IllegalTypeFormatException ex) {
                // An element whose value can't be read in its type is left out, and the loop moves
                // on to the next one.
                continue;
            }
        }
        return map;
    }

    public MapEvent decodeReceiverResponse(byte[] response) throws QMPValidationException {

        // Responses use getResponseHeaderLength and the outgoing side of both packets, so they
        // don't overwrite the incoming request data.
        byte[] headerarray = new byte[getResponseHeaderLength()];
        MapEvent event = MapEventFactory.createDummyMapEvent();
        int src_start = 0;
        int dest_start = 0;

        GTPUtil.moveBytestoArray(response, headerarray, src_start, dest_start, headerarray.length);

        header.generateOutputfromBytes(headerarray);
        event.putAll(decodeList(header.getOutgoingRequest()));
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("QMP Header Output Parameters");
            printList("QMP Header Input Parameters", header.getOutgoingRequest());
        }

        int packetLength;
        try {
            // The stated length is 2 more than the body, matching the + 2 that encode adds: a
            // stated 302 gives a 300-byte body.
            packetLength = header.getOutgoingElementbyCode(QMPConstants.QMPHeaderMessage_LengthCode).getIntValue() - 2;
        } catch (IllegalTypeFormatException e) {
            throw new QMPValidationException(e.getMessage());
        }

        src_start = src_start + headerarray.length;

        // A negative result, such as a stated length of 0 or 1, or a body longer than the bytes
        // left after the header, is rejected before any copy.
        if (packetLength < 0 || packetLength > response.length - src_start) {
            throw new QMPValidationException("Illegal packet length in QMP response header : " + packetLength);
        }

        byte[] packetArray = new byte[packetLength];
        GTPUtil.moveBytestoArray(response, packetArray, src_start, dest_start, packetArray.length);

        request.generateOutputfromBytes(packetArray);
        event.putAll(decodeList(request.getOutgoingRequest()));
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("QMP Request Input Parameters");
            printList("QMP Request Input Parameters", request.getOutgoingRequest());
        }

        return event;

    }

    /**
     * Prepares the instance of this class using the Map Event for code purposes
     * 
     * @param event
     * @throws QMPValidationException
     */

    public void prepareInstance(MapEvent event) throws QMPValidationException {
        // First set the header
        try {
            // The header is built before the request; a failure in either is logged and rethrown
            // with only its message, so any error attribute is not carried over.
            header.prepareInstance(event);
        } catch (QMPValidationException ex) {
            myLogger.warning("Exception received while creating GTP header from request Map");
            throw new QMPValidationException(ex.getMessage());
        }

        // Then set the request
        try {
            request.prepareInstance(event);
        } catch (QMPValidationException ex) {
            myLogger.warning("Exception received while creating GTP header from request Map");
            throw new QMPValidationException(ex.getMessage());
        }
        byte[] headerBytes = header.getInput();
        int requestLength = request.getInput().length;
        // Writes the body length big-endian into header bytes 2 and 3: a 258-byte body gives 1 and
        // 2.
        headerBytes[2] = (byte) (requestLength / 256);
        headerBytes[3] = (byte) (requestLength % 256);

        // Stores the patched array, so getInput and getInputPacket return the updated length.
        header.setInput(headerBytes);
    }

    @Override
    public byte[] getInputHeaderBytes() {
        return header.getInput();
    }

    @Override
    public byte[] getInputProtocolBytes() {
        return request.getInput();
    }

    @Override
    public byte[] getInputPacket() {
        // Header bytes come first and then body bytes, which is the layout that
        // prepareInstance(byte[]) splits.
        ByteBuffer bf = ByteBuffer.allocate(this.getInputHeaderBytes().length + this.getInputProtocolBytes().length);
        bf.put(this.getInputHeaderBytes());
        bf.put(this.getInputProtocolBytes());
        byte[] totalPacket = bf.array();
        return totalPacket;
    }

    @Override
    public String getName() {
        return this.requestName;
    }

    @Override
    public byte[] getOutputHeaderBytes() {
        return header.getOutput();
    }

    @Override
    public byte[] getOutputPacket() {
        // Same layout as getInputPacket, built from the output side of both packets.
        ByteBuffer bf = ByteBuffer.allocate(this.getOutputHeaderBytes().length + this.getOutputProtocolBytes().length);
        bf.put(this.getOutputHeaderBytes());
        bf.put(this.getOutputProtocolBytes());
        byte[] totalPacket = bf.array();
        return totalPacket;
    }

    @Override
    public byte[] getOutputProtocolBytes() {
        return request.getOutput();
    }
}
