/*
 * Splits a received signalling message into a six-byte header and a body whose length is read from
 * the header, and parses each part with the header and packet models that subclass constructors
 * assign. Outgoing messages are built in the reverse order. The body is built from the request map
 * first, its encoded length is written into the map under GTPHeaderLength, and only then is the
 * header built, so the header's length field matches the body.
 */
package cmg.protocols.gtpp.requests;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.gtpattributes.GTPAttribute;
import cmg.protocols.gtpp.packets.GTPPacketBase;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for all signalling messages
 * 
 *
 */
public abstract class AbstractGTPSignallingMessage extends AbstractGTPMessage
{

    /**
     * Assigned by subclass constructors; both parsing and building dereference it, so it must be
     * set before getInstance is called.
     */
    protected GTPPacketBase header;

    /**
     * When this is null, the length of incoming body bytes is checked but the body is not parsed.
     */
    protected GTPPacketBase packet;

    /**
     * @param name
     */
    public AbstractGTPSignallingMessage(String name, Logger logger)
    {
        super(name, logger);
    }

    protected GTPMessage prepareInstance(byte[] input) throws GTPValidationException
    {
        try
        {
            if (input.length < getHeaderLength())
            {
                GTPValidationException ex = new GTPValidationException("Header length is less than expected length");
                // Inputs shorter than six bytes carry the error attribute Discard Message, which
                // sets them apart from the payload length error further down.
                ex.setErrorAttribute("Discard Message");
                throw ex;
            }
            byte[] headerarray = new byte[getHeaderLength()];

            // Move bytes from input to the separate header and transformation array
            int src_start = 0;
            int dest_start = 0;
            GTPUtil.moveBytestoArray(input, headerarray, src_start, dest_start, headerarray.length);

            header.getInstance(headerarray);
            if (myLogger.isLoggable(Level.FINER))
            {
                myLogger.finer("Received Header Input Parameters");
                // TODO: print header parameters
            }
            src_start += headerarray.length;

            // For example, header bytes 0x01 0x2C give a 300-byte body, so the check below needs
            // at least 306 input bytes; any bytes past that are ignored.
            int requestPacketLength = getRequestPacketLength(headerarray);
            if (getHeaderLength() + requestPacketLength > input.length)
            {
                throw new GTPValidationException("Invalid Payload length", "Invalid Message Length");
            }
            byte[] packetArray = new byte[requestPacketLength];
            GTPUtil.moveBytestoArray(input, packetArray, src_start, dest_start, packetArray.length);

            if(packet != null){
                packet.getInstance(packetArray);
               
                if (myLogger.isLoggable(Level.FINER))
               {
                   myLogger.finer("Received Packet Input Parameters");
                   // TODO: print packet parameters
               }
            }
            return this;

        }
        catch (GTPValidationException ex)
        {
            throw ex;
        }

    }

    public void getInstance(byte[] input) throws GTPValidationException
    {
        prepareInstance(input);
    }

    public void getInstance(Map<String, Object> input) throws GTPValidationException
    {
        prepareInstance(input);
    }

    public byte[] getPacketProtocolBytes()
    {
        return this.packet.getInputData();
    }

    public GTPPacketBase getHeaderPacket()
    {
        return this.header;
    }

    public byte[] getHeaderBytes()
    {
        return this.header.getInputData();
    }

    public byte[] getInputPacket()
    {
        // Header bytes followed by body bytes, each as last stored or encoded by its model.
        ByteBuffer bf = ByteBuffer.allocate(getHeaderBytes().length + getPacketProtocolBytes().length);
        bf.put(getHeaderBytes());
        bf.put(getPacketProtocolBytes());
        return bf.array();
    }

    public GTPPacketBase getProtocolPacket()
    {
        return this.packet;
    }

    protected int getHeaderLength()
    {
        return 6;
    }

    protected int getRequestPacketLength(byte[] headerBytes)
    {
        byte[] lengthBytes = new byte[2];
        // Passing sign 1 makes the two big-endian bytes non-negative, so 0xFF 0xFF yields 65535
        // rather than -1.
        System.arraycopy(headerBytes, 2, lengthBytes, 0, 2);
        // length field is an unsigned 16-bit value
        return new BigInteger(1, lengthBytes).intValue();
    }

    protected void prepareInstance(Map<String, Object> map) throws GTPValidationException
    {
        int messageLength = 0;
        try
        {
            // The body is built first because the header's length field is taken from its encoded
            // size.
            this.packet.getInstance(map);

            messageLength = this.packet.getInputData().length;

            //Validate if packet length has exceeded valid length
            if (messageLength > 65535)
            {
                myLogger.warning("Invalid Payload length : Payload length should not exceed 65535.");
                throw new GTPValidationException("Invalid Payload length : Payload length should not exceed 65535.");
            }
        }
        catch (GTPValidationException ex)
        {
            myLogger.warning("Exception received while creating GTP packet from request Map");
            throw ex;
        }

        try
        {

            // This writes into the caller's map, so afterwards that map holds the computed length
            // in place of any value the caller put there.
            map.put("GTPHeaderLength", String.valueOf(messageLength));
            this.header.getInstance(map);

        }
        catch (GTPValidationException ex)
        {
            myLogger.warning("Exception received while creating GTP header from request Map");
            throw ex;
        }

    }

    public static byte[] getSignallingVersionError(byte[] data)
    {
        // Builds a six-byte reply header with fixed first two bytes, a zero body length, and bytes
        // 4 and 5 copied from the received data, so data must be at least six bytes long.
        byte[] commonHeader = new byte[6];
        commonHeader[0] = ((byte) 0x0F);
        commonHeader[1] = ((byte) 3);
        commonHeader[2] = 0;
        commonHeader[3] = 0;

        GTPUtil.moveBytestoArray(data, commonHeader, 4, 4, 2);

        return commonHeader;
    }

    /*
     * @return GTPHeader sequence number
     */
    public int getHeaderSequenceNumber()
    {
        GTPAttribute sequenceNoAttribute = getHeaderPacket().getIncomingHeaderAttributeByName(
                "GTPHeaderSequenceNumber");
        // Reads the attribute filled by the last header parse or build, so the header must be
        // populated first.
        return sequenceNoAttribute.getIntValue();
    }
}
