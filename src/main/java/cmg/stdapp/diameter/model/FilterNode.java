package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  This class introduces a ModelNode as a sub node and delegates
 *    the Avp handling to it.
 *  This is useful to inherit the default cloning capability any fields
 *    defined in this class.
 */
class FilterNode extends ModelNode
{
    /**
     *  ModelNode handled by that object
     */
    private ModelNode m_node;

    /**
     *  Create a filter node wrapping the given node.
     */
    public FilterNode(ModelNode node, Logger aLogger)
    {
        super(aLogger);
        // listTypeAvpsReturned is copied once from the wrapped node; later changes on that node
        // are not seen here.
        m_node = node;
        if( node != null )
        		listTypeAvpsReturned = node.listTypeAvpsReturned;
    }

    public FilterNode(String name, ModelNode node, Logger aLogger)
    {
        super(name, aLogger);
        m_node = node;
        if( node != null )
            listTypeAvpsReturned = node.listTypeAvpsReturned;
    }

    /**
     *  Returns the node referenced by this node.
     */
    public ModelNode node()
    {
        return m_node;
    }

    protected boolean isNodeSet()
    {
        return m_node != null;
    }

    public void setNode(ModelNode node) throws ModelException
    {
        // The node can be set once. Setting the same node again does nothing and a different one
        // throws. A null leaves the node unset, so it can still be set later.
        if (m_node != null) {
            if (node == m_node)
                return;
            throw new IllegalStateException("Changing node not allowed {" + node + '}');
        }
        m_node = node;
        if( node != null )
        		listTypeAvpsReturned = node.listTypeAvpsReturned;

        if( loggerLevelOn )
        		myLogger.log(Level.FINER, "\nFilterNode " + Integer.toHexString(hashCode())
        				+ ".Returning  Cloned the node in ListNode=" + m_node + "\n node=" + node);
    }

    public Object clone() throws CloneNotSupportedException
    {
        FilterNode clone = (FilterNode) super.clone();
        // The wrapped node is deep-cloned so the clone never shares Avp state with the original.
        if (m_node != null)
            clone.m_node = (ModelNode) m_node.clone();
        if( m_node != null )
          clone.listTypeAvpsReturned = m_node.listTypeAvpsReturned;

        return clone;
    }

    /**
     *  This method returns the Avp code of the ModelNode referenced by this node.
     */
    public int getAvpCode()
    {
        // Without a wrapped node, the getters return neutral values: code 0, vendor 0, M flag
        // false, and null Avps.
        if (m_node == null)
            return 0;
        return m_node.getAvpCode();
    }

    /**
     *  This method returns the vendor id of the ModelNode referenced by this node.
     */
    public int getVendorId()
    {
        if (m_node == null)
            return 0;
        return m_node.getVendorId();
    }

    /**
     *  This method returns the M flag of the ModelNode referenced by this node.
     */
    public boolean isMFlagSet()
    {
        if (m_node == null)
            return false;
        return m_node.isMFlagSet();
    }
    Avp emptyAvp()
    {
        if (m_node == null)
            return null;
        return m_node.emptyAvp();
    }
    Avp getAvp()
    {
        if (m_node == null)
            return null;
        return m_node.getAvp();
    } 
    List<Avp> getAvpList()
    {
        if (m_node == null)
            return null;
        return m_node.getAvpList();
    }

    void setAvp(Avp avp) throws ModelException
    {
        // Unlike the getters, setting an Avp needs a wrapped node and throws without one.
        if (m_node == null)
            throw new IllegalStateException("Node is null");
        m_node.setAvp(avp);
    }
    public void prefixKey(String prefix, int indexValueLength) {
        super.prefixKey(prefix, indexValueLength);
        // The prefix is applied to both this node and the wrapped node.
        if( m_node != null ) m_node.prefixKey(prefix, indexValueLength);
    }
    /**
     *  This method calls the fillMapEntryArray on the ModelNode referenced by
     * m_node.
     */
    void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException
    {
        // Only the wrapped node registers entries; this node adds none of its own.
        if (m_node != null)
            m_node.fillMapEntryArray(mapEntryArray);
    }
    
    void fillMapEntryArray(
        MapEntryArray mapEntryArray,
        MapEntryInterface topRefNode,
        List<ModelNode> nodes,
        List<String> separators) throws ModelException
    {
        if (m_node != null)
            m_node.fillMapEntryArray(
                mapEntryArray, topRefNode, nodes, separators);
    }
    void clear()
    {
        if (m_node != null)
            m_node.clear();
    }

    void delete()
    {
        if (m_node != null)
            m_node.delete();
    }
}
