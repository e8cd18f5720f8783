package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.List;
import java.util.logging.Logger;

/**
 * This class defines node that returns the AVP of its subnode on value request. In case of no input AVP present, it returns the default AVP instead.
 * <p>
 * Within one processed message - only the first call of the <code>getAvp()</code> returns default AVP in absence of input
 * AVP. Rest calls always return null (no AVP).
 * 
 */
class AvpDefaultNode extends FilterNode {

    private Avp m_defaultAvp;

    /**
     * Counts getAvp() calls within one message. clear() and clone() reset it to 0.
     */
    private int m_count;

    /**
     * Set on the first getAvp() call when the default was used. It then silences later calls.
     */
    private boolean m_useDefault;

    /*
     * Constructor.
     */
    public AvpDefaultNode(ModelNode node, Avp defaultAvp, Logger aLogger) {
        super(node, aLogger);
        init(defaultAvp);
    }

    /*
     * Constructor.
     */
    public AvpDefaultNode(String name, ModelNode node, Avp defaultAvp, Logger aLogger) {
        super(name, node, aLogger);
        init(defaultAvp);
    }

    /*
     * Initializes node attributes.
     */
    private void init(Avp defaultAvp) {
        m_count = 0;
        m_useDefault = false;
        m_defaultAvp = defaultAvp;
    }

    /*
     * Clears node with subnodes content.
     */
    void clear() {
        // The parent clear is reached only when a subnode exists.
        if (isNodeSet()) {
            super.clear();
        }
        m_count = 0;
        m_useDefault = false;
    }

    /*
     * Creates AvpDefaultNode copy. The copy does not keep the call counter or default flag.
     */
    public Object clone() throws CloneNotSupportedException {
        AvpDefaultNode clone = (AvpDefaultNode) super.clone();

        // A copy starts as if no message had been processed yet.
        clone.m_count = 0;
        clone.m_useDefault = false;

        return clone;
    }

    /*
     * Return AVP from subnode. In absence of the AVP - default AVP is returned.
     */
    Avp getAvp() {

        // The first call decides the mode. With no subnode, or when the subnode yields null, it
        // returns the default and later calls return null. Example: an empty subnode gives
        // default, null, null. Otherwise later calls keep reading the subnode.
        if (m_count++ == 0) {
            Avp avp = null;
            if (isNodeSet()) {
                avp = super.getAvp();
            }
            m_useDefault = avp == null;
            return m_useDefault ? m_defaultAvp : avp;
        } else {
            if (m_useDefault) {
                return null;
            } else {
                return super.getAvp();
            }
        }
    }

    /*
     * Return AVP code from subnode. In absence of the subnode - AVP code of a default AVP is returned.
     */
    public int getAvpCode() {
        if (!isNodeSet()) {
            // Without a subnode, the default AVP must be non-null here, in getVendorId(),
            // isMFlagSet() and toString().
            return m_defaultAvp.getAvpCode();
        } else {
            return super.getAvpCode();
        }
    }

    /*
     * Return vendor ID from subnode. In absence of the subnode - vendor ID of a default AVP is returned.
     */
    public int getVendorId() {
        if (!isNodeSet()) {
            int vendorId = m_defaultAvp.getVendorId();
            // A negative vendor id from the default AVP is reported as 0, in line with AvpId.
            if (vendorId < 0) {
                vendorId = 0;
            }
            return vendorId;
        } else {
            return super.getVendorId();
        }
    }

    /*
     * Fill 'MapEntryArray' object with subnode data.
     */
    void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException {
        // Without a subnode, nothing is added to the map.
        if (isNodeSet()) {
            super.fillMapEntryArray(mapEntryArray);
        }
    }

    /*
     * Fill 'MapEntryArray' object with subnode data.
     */
    void fillMapEntryArray(MapEntryArray mapEntryArray, MapEntryInterface topRefNode, List<ModelNode> nodes,
            List<String> separators) throws ModelException {
        if (isNodeSet()) {
            super.fillMapEntryArray(mapEntryArray, topRefNode, nodes, separators);
        }
    }

    /*
     * Sets AVP value for the subnode.
     */
    void setAvp(Avp avp) throws ModelException {
        // Without a subnode, the incoming AVP is dropped and the default AVP stays unchanged.
        if (isNodeSet()) {
            super.setAvp(avp);
        }
    }

    /*
     * Returns the value of M bit for this node.
     */
    public boolean isMFlagSet() {
        if (!isNodeSet()) {
            return m_defaultAvp.getMBit();
        } else {
            return super.isMFlagSet();
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("<AvpDefault id=").append(getId()).append(" count=").append(m_count).append(" useDefault=")
                .append(m_useDefault).append(" avpCode=").append(m_defaultAvp.getAvpCode()).append(" vendorId=")
                .append(m_defaultAvp.getVendorId()).append(" defaultAvp=\"").append(m_defaultAvp.toString()).append(
                        "\">\n");

        if (isNodeSet()) {
            buffer.append(indent(node().toString()));
        }

        buffer.append("</AvpDefault>");

        return buffer.toString();
    }

}
