/*
 * Keeps AVPs as raw bytes and shows them as one hex value. Each setAvp call appends an AVP's wire
 * encoding to a lazily created byte stream, and getMapValue turns those bytes into hex text,
 * cached in m_value until the next setAvp. In the other direction, setMapValue decodes hex text or
 * a byte array into an AVP list, leaving out ids found in the defined set. getAvp then hands that
 * list out one AVP per call through a shared iterator. clear, delete and clone reset all of this
 * state at once.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class defines model node that converts AVP data to/from character array in hex format.
 * Optionally, a node with AVP Dump functionality might store AVPs to ignore (reference set).
 * During parsing, such AVPs are not stored into the plain data AvpDump and not returned by getAvp(s) methods.
 * <p>
 * An AVP Dump node should be used to store unparsed data.
 * 
 */
class AvpDumpNode extends ModelNode implements MapEntryInterface {

    /**
     * Returned by getAvpCode. It is negative, so it can never equal a code accepted by
     * AvpDefEntry, which rejects codes below zero.
     */
    public static final int ANY_AVP_CODE = -2;

    private String m_name;

    /**
     * Null means no filtering. It is only checked in setMapValue; AVPs given to setAvp are never
     * filtered.
     */
    private Set<AvpId> m_definedAvpSet;

    /**
     * Filled only by setMapValue. AVPs written through setAvp go to the byte stream, not into this
     * list.
     */
    private List<Avp> m_avpCollection;

    /**
     * Shared by successive getAvp calls, so each call advances it. Only setMapValue resets it to
     * the start.
     */
    private Iterator<Avp> m_avpCollectionIterator;

    /**
     * Created on the first setAvp after construction or clear. Later calls append to the same
     * stream.
     */
    private DataOutputStream m_outStream;

    private ByteArrayOutputStream m_outArray;

    /**
     * Cached hex text. setAvp sets it to null so the next getMapValue rebuilds it from m_outArray;
     * setMapValue sets it to the parsed input.
     */
    private String m_value;

    /*
     * Constructor with logger
     */
    public AvpDumpNode(Logger myLogger) {
        super(myLogger);
        m_definedAvpSet = null;
        listTypeAvpsReturned = true;
    }

    /*
     * Constructor with logger
     */
    public AvpDumpNode(String name, Logger aLogger) {
        super(name, aLogger);
        m_name = name;
        m_definedAvpSet = null;
        listTypeAvpsReturned = true;
    }

    /*
     * Constructor with known AVPs set.
     */
    public AvpDumpNode(Set<AvpId> definedAvpSet, Logger aLogger) {
        super(aLogger);
        m_definedAvpSet = definedAvpSet;
        listTypeAvpsReturned = true;
    }

    /**
     * Constructor.
     * 
     * @param name
     *            Tag name.
     * @param definedAvpSet
     *            Set of AVPs to ignore.
     * @param aLogger
     *            Diameter model logger.
     */
    public AvpDumpNode(String name, Set<AvpId> definedAvpSet, Logger aLogger) {
        super(name, aLogger);
        m_name = name;
        m_definedAvpSet = definedAvpSet;
        listTypeAvpsReturned = true;
    }

    /**
     * Clears node content.
     */
    void clear() {
        // After this, getAvp, getAvpList and getMapValue all return null until new data is set.
        m_avpCollectionIterator = null;
        m_avpCollection = null;
        m_outStream = null;
        m_outArray = null;
        m_value = null;
    }

    /* Creates a copy of an AvpDumpNode object. */
    public Object clone() throws CloneNotSupportedException {
        AvpDumpNode clone = (AvpDumpNode) super.clone();
        // The copy starts with no stored AVPs or value, but it keeps the name and defined set.
        clone.clear();
        clone.listTypeAvpsReturned = listTypeAvpsReturned;
        return clone;
    }

    /* Parent method. */
    void delete() {
        clear();
    }

    /* Parent method. */
    Avp getAvp() {
        // Walks the list parsed by setMapValue one AVP per call and returns null once it is used
        // up.
        if (m_avpCollectionIterator != null && m_avpCollectionIterator.hasNext()) {
            return m_avpCollectionIterator.next();
        } else {
            return null;
        }
    }

    /* Parent method. */
    List<Avp> getAvpList() {
        // An empty parse result is reported as null, the same as when nothing was parsed.
        if (m_avpCollection != null && m_avpCollection.size() > 0) {
            return m_avpCollection;
        } else {
            return null;
        }
    }

    /* Sets AVP value to the local store. */
    void setAvp(Avp avp) throws ModelException {
        if (m_outStream == null) {
            // The first AVP's total size is only the starting capacity; the array grows as more
            // AVPs are appended.
            m_outArray = new ByteArrayOutputStream(avp.getTotalSize());
            m_outStream = new DataOutputStream(m_outArray);
        }

        try {
            avp.writeAvp(m_outStream);
            // Drops the cached hex so it will include the AVP just written.
            m_value = null;
        }
        catch (IOException ioe) {
            // Wraps the write failure together with the failing AVP, so the caller can tell which
            // AVP could not be encoded.
            throw new ParseExceptionWithFailedAvp(avp, 5014, getName()
                    + ": Generic AVP is corrupt - " + ioe.getMessage(), ioe);
        }
    }

    /* Parent method. */
    public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
        if (m_value != null) {
            return m_value;
        }

        if (m_outArray == null) {
            return null;
        }

        // For example, two AVPs written by setAvp give one hex string with both encodings back to
        // back.
        byte[] buffer = m_outArray.toByteArray();
        m_value = OctetStringNode.bytesToHex(buffer);

        return m_value;
    }

    /* Parent method. */
    public void setMapValue(String key, Object o, List<ModelNode> referenceNodes, int index) throws ModelException {
        byte[] buffer;
        String valueString;

        // A byte array is used as it is and hex-encoded only for the cached text; any other object
        // is taken as hex text and decoded.
        if (o instanceof byte[]) {
            buffer = (byte[]) o;
            valueString = OctetStringNode.bytesToHex(buffer);
        } else {
            valueString = o.toString();

            try {
                buffer = OctetStringNode.hexToBytes(valueString);
            }
            catch (NumberFormatException nfe) {
                throw new ParseException(getName() + ": Malformed value \"" + valueString + "\": " + nfe.getMessage(),
                        nfe);
            }
        }

        ByteArrayInputStream inArray = new ByteArrayInputStream(buffer);
        DataInputStream inStream = new DataInputStream(inArray);
        List<Avp> avpList = new LinkedList<Avp>();
        // Holds the byte count taken just before the AVP being read, so the error handlers can
        // report how much input was left.
        int availableBytes = 0;
        try {
            Avp avp;
            while ((availableBytes = inStream.available()) > 0) {
                avp = Avp.readAvp(inStream);

                if (avp == null) {
                    throw new ParseException(getName() + ": Null parsing result for the last AVP \"" + valueString
                            + "\", " + availableBytes + " bytes remain");
                }

                AvpId avpId = new AvpId(avp);

                // A listed AVP is still read, which moves the stream past it, but it is not
                // stored.
                if (m_definedAvpSet != null && m_definedAvpSet.contains(avpId)) {
                    continue;
                }

                avpList.add(avp);
            }
        }
        catch (EOFException eofe) {
            if (availableBytes > 0) {
                throw new ParseException(getName() + " Failed to parse the last AVP, (" + availableBytes
                        + ") bytes: \"" + valueString + "\": " + eofe.getMessage(), eofe);
            }
        }
        catch (IOException ioe) {
            throw new ParseException(getName() + ": Corrupt data, failed to parse out the AVPs \"" + valueString
                    + "\": " + ioe.getMessage(), ioe);
        }
        catch (AvpDataException ade) {
            throw new ParseException(getName() + ": Obviously bad AVP length field found \"" + valueString + "\": "
                    + ade.getMessage(), ade);
        }

        // State is replaced only after the whole buffer has parsed, so any exception above leaves
        // the earlier content unchanged.
        m_value = valueString;
        m_avpCollection = avpList;
        m_avpCollectionIterator = m_avpCollection.iterator();
    }

    /* Parent method. */
    void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException {
        // A node without a key is never registered in the map.
        String key = getKey();
        if (key != null) {
            mapEntryArray.add(key, this, null, null);
        }
    }

    void fillMapEntryArray(MapEntryArray mapEntryArray, MapEntryInterface topRefNode, List<ModelNode> nodes,
            List<String> separators) throws ModelException {
        String key = getKey();
        if (key != null) {
            // Adds this node to the end of the reference path and registers the key against the
            // top reference node.
            nodes.add(this);
            mapEntryArray.add(key, topRefNode, nodes, separators);
        }
    }

    /*
     * Returns ANY_AVP_CODE
     */
    int getAvpCode() {
        return ANY_AVP_CODE;
    }

    /*
     * Returns zero
     */
    int getVendorId() {
        return 0;
    }

    /*
     * Returns 'false' for the M Bit
     */
    boolean isMFlagSet() {
        return false;
    }

    /*
     * Parent method.
     */
    Avp emptyAvp() {
        return null;
    }

    /*
     * Return node name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Dumps node contents to XML format.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("<AvpDump id=\"").append(getId());

        if (getKey() != null) {
            buffer.append("\" key=\"").append(getKey());
        }

        if (m_name != null) {
            buffer.append("\" name=\"").append(m_name);
        }

        // May fill the m_value cache as a side effect.
        Object o = getMapValue(null, null, 0);
        String value = o != null ? o.toString() : null;

        if (value != null && value.length() > 0) {
            StringBuilder valueBuffer = new StringBuilder();
            buffer.append("\">\n");
            int p;
            // Breaks the hex into lines of 64 characters. For a 150-character value, the loop runs
            // for p=0 and p=64, stops at 128 because 128 is not below 86, and the last 22
            // characters form the final line.
            for (p = 0; p < value.length() - 64; p += 64) {
                valueBuffer.append(value.substring(p, p + 64)).append('\n');
            }
            valueBuffer.append(value.substring(p)).append('\n');
            buffer.append(indent(valueBuffer.toString()));
            buffer.append("</AvpDump>");
        } else {
            buffer.append("\"/>");
        }

        return buffer.toString();
    }

}
