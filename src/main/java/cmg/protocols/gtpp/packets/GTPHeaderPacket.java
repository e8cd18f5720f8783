/*
 * Models the fixed message header as an ordered set of four attributes and converts it to and from
 * bytes or a name-to-value map. The inherited constructor calls init, which fixes the attribute
 * order, and parsing, encoding and validation all walk headerModel in that order. Incoming bytes
 * are consumed front to back, with each attribute reading from the unread tail. The map path fills
 * each attribute and then re-encodes, which refreshes the stored input bytes.
 */
package cmg.protocols.gtpp.packets;

import cmg.protocols.gtpp.GTPUtil;
import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.gtpattributes.GTPAttribute;
import cmg.protocols.gtpp.gtpattributes.GTPHeaderFirstByte;
import cmg.protocols.gtpp.gtpattributes.GTPHeaderLength;
import cmg.protocols.gtpp.gtpattributes.GTPHeaderMessageType;
import cmg.protocols.gtpp.gtpattributes.GTPHeaderSequenceNumber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class GTPHeaderPacket extends GTPPacketBase {

    @Override
    protected void init() {
        // The insertion order here is the wire order, because headerModel is a LinkedHashMap and
        // every read and write iterates over it.
        headerModel.put("GTPHeaderFirstByte", new GTPHeaderFirstByte());
        headerModel.put("GTPHeaderMessageType", new GTPHeaderMessageType());
        headerModel.put("GTPHeaderLength", new GTPHeaderLength());
        headerModel.put("GTPHeaderSequenceNumber", new GTPHeaderSequenceNumber());
    }

    @Override
    protected void validateIncoming() throws GTPValidationException {
        // Replaces the base check of information elements, since init registers none for the
        // header; each header attribute validates its own value instead.
        for (Map.Entry<String, GTPAttribute> entry : headerModel.entrySet()) {
            GTPAttribute attribute = entry.getValue();
            attribute.validate();
        }
    }

    /**
     * Create incoming map of GTPAttributes for existing IEs
     *
     * @param input
     * @throws GTPValidationException
     */
    @Override
    public void generateIncomingRequestList(byte[] input) throws GTPValidationException {
        int BytesRead = 0;
        int totalBytesRead = 0;
        byte[] inputCopy = Arrays.copyOf(input, input.length);
        for (Map.Entry<String, GTPAttribute> entry : headerModel.entrySet()) {
            GTPAttribute attr = entry.getValue();
            BytesRead = attr.populateValue(inputCopy, true);
            totalBytesRead += BytesRead;

            // After each attribute the next one sees only the unread tail: with a 6-byte input and
            // 1 byte read so far, a 5-byte copy starting at offset 1 is built.
            int remainingBytes = input.length - totalBytesRead;
            inputCopy = new byte[remainingBytes];
            GTPUtil.moveBytestoArray(input, inputCopy, totalBytesRead, 0, remainingBytes);
        }

    }

    /**
     * Create incoming map of GTPAttributes for existing IEs
     *
     * @param input
     * @throws GTPValidationException
     */
    @Override
    public void generateIncomingRequestList(Map<String, Object> input) throws GTPValidationException {
        int BytesRead = 0;
        int totalBytesRead = 0;
        for (Map.Entry<String, GTPAttribute> entry : headerModel.entrySet()) {
            GTPAttribute attr = entry.getValue();
            BytesRead = attr.populateValue(input, true);
            totalBytesRead += BytesRead;
        }
        // Rebuilds the stored bytes so that getInputData returns the header encoded from the map
        // values.
        this.input = this.encode();
    }

    /**
     * encode header back to bytes
     *
     * @return
     */
    @Override
    public byte[] encode() {
        ByteArrayOutputStream bf = new ByteArrayOutputStream();

        for (Map.Entry<String, GTPAttribute> entry : headerModel.entrySet()) {
            GTPAttribute attr = entry.getValue();

            try {
                bf.write(attr.getBytes());
            } catch (IOException e) {

            }

        }
        return bf.toByteArray();
    }
}
