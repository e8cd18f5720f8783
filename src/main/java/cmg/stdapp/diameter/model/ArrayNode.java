/*
 * Routes each instance of a repeated grouped AVP to one of several configured sub-trees, picked by
 * the value of an index AVP inside the group. Incoming AVPs go through setAvp, which finds the
 * index AVP, converts it with the index node and hands the whole group to the matching sub node.
 * Outgoing AVPs are gathered from every sub node through getAvpList. Map-style access parses the
 * index value out of a key and delegates to the matching sub node, which must be a GroupedNode.
 * The index-value-to-sub-node map serves all these paths and is rebuilt on clone, so a clone never
 * routes into the original's sub nodes.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

class ArrayNode extends ModelNode {
    private IndexNode m_indexNode;
    private int m_indexAvpCode;
    private int m_indexVendorId;
    private Object[] m_indexValues;
    private ModelNode[] m_subNodes;
    private Map<Object, ModelNode> m_subNodeMap;       // Map with sub sections in Array mapped between index AVP's values and corresponding ModelNode
    private final boolean m_ignoreMFlag;
    /**
     * Number of grouped AVPs accepted by setAvp since the last clear or clone; AVPs dropped for an
     * unknown index are not counted, and the value only shows in toString.
     */
    private int m_count = 0;
    private char m_indexSep;
    
    /**
     * Constructor.
     * @param name Key of the node.
     * @param indexSep The separator following the index value in keys
     * @param indexNode The parse tree node representing the Index-AVP
     * @param indexValues The array with values, 1 for every sub section
     * @param subNodes The array with sub-sections (sub parse trees), 1 for every sub-section
     * @param ignoreMFlag If false M-flag is respected and an index value not in the configuration causes error
     * @param aLogger Local logger.
     * @throws ModelException If the sub node map cannot be built.
     */
    public ArrayNode(String name, char indexSep, IndexNode indexNode, Object[] indexValues, ModelNode[] subNodes, boolean ignoreMFlag, Logger aLogger) throws ModelException {
        super(aLogger);
        // At least one sub node is required because the AVP code, vendor id, M-flag and empty AVP
        // are all taken from sub node 0.
        if (subNodes == null || subNodes.length < 1) {
            throw new IllegalStateException("Missing array sub nodes");
        }
        // Marks this node as list-returning, so callers collect its AVPs with getAvpList rather
        // than getAvp.
        this.listTypeAvpsReturned = true;
        
        m_indexNode = indexNode;
        m_indexAvpCode = indexNode.getAvpCode();
        m_indexVendorId = indexNode.getVendorId();
        m_indexValues = indexValues;
        m_subNodes = subNodes;
        m_subNodeMap = buildMap(indexValues, subNodes);
        m_ignoreMFlag = ignoreMFlag;        
        m_indexSep = indexSep;
        
        setKey(name);
    }
    
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        ArrayNode clone = (ArrayNode) super.clone();
        // The index node and every sub node are cloned one by one, and the map is rebuilt from the
        // cloned sub nodes, because the map built in the constructor points at the original sub
        // nodes.
        clone.m_indexNode = (IndexNode) m_indexNode.clone();
        clone.m_subNodes = new ModelNode[m_subNodes.length];
        
        for (int i = 0; i < m_subNodes.length; i++) {
            clone.m_subNodes[i] = (ModelNode) m_subNodes[i].clone();
        }
        
        try {
            clone.m_subNodeMap = buildMap(clone.m_indexValues, clone.m_subNodes);
        }
        catch (ModelException me) {
            // The cloned sub node array has the same length as the original, which already passed
            // buildMap's length check in the constructor.
            throw new CloneNotSupportedException(me.getMessage());  // Will not happen
        }
        
        clone.m_count = 0;
        clone.listTypeAvpsReturned = true;
        return clone;
    }


    @Override
    void delete() {
        if (m_subNodes != null) {
            for (int i = 0; i < m_subNodes.length; i++) {
                if (m_subNodes[i] != null) m_subNodes[i].delete();
            }
        }
        if (m_indexNode != null) m_indexNode.delete();
        
        m_indexNode = null;
        m_subNodes = null;
        if (m_subNodeMap != null) {
            m_subNodeMap.clear();
            m_subNodeMap = null;
        }
    }
    
    
    private static Map<Object, ModelNode> buildMap(Object[] indexValues, ModelNode[] subNodes) throws ModelException {
        
        if (indexValues.length != subNodes.length) {
            throw new IllegalStateException("Array length mismatch");
        }
        
        // The capacity is four times the number of index values with load factor 0.5. For 3 values
        // the requested 12 is rounded up to 16, which leaves room for 8 entries before any resize.
        Map<Object, ModelNode> subNodeMap = new HashMap<Object, ModelNode>(indexValues.length * 4, 0.5f);
        
        for (int i = 0; i < indexValues.length; i++) {
            // If an index value is repeated, only the last sub node given for it stays reachable.
            subNodeMap.put(indexValues[i], subNodes[i]);
        }
        
        return subNodeMap;
    }
    
    
    @Override
    public int getAvpCode() {
        // The array reports the AVP code of sub node 0; vendor id, M-flag and empty AVP below are
        // taken the same way.
        return m_subNodes[0].getAvpCode();
    }
    
    
    @Override
    public int getVendorId() {
        return m_subNodes[0].getVendorId();
    }
    
    
    @Override
    public boolean isMFlagSet() {
        return m_subNodes[0].isMFlagSet();
    }

    
    @Override
    Avp emptyAvp() {
        return m_subNodes[0].emptyAvp();
    }


    @Override
    Avp getAvp() {
        if (m_subNodes.length > 0) {
            Avp avp = m_subNodes[0].getAvp();
            return avp;
        }
        return null;
    }
    
    
    @Override
    List<Avp> getAvpList() {
        
        // Each sub node contributes either its single AVP or its own list, depending on its
        // listTypeAvpsReturned flag. Null AVPs and lists are skipped, and an empty result is
        // returned as null rather than an empty list.
        List<Avp> avpsList = new ArrayList<Avp>();
        List<Avp> list;
        Avp avp;
        final int length = m_subNodes.length;
        for (int i = 0; i < length; i++) {
            if (!m_subNodes[i].listTypeAvpsReturned) {
                avp = m_subNodes[i].getAvp();
                if (avp != null) avpsList.add(avp);
            }
            else {
                list = m_subNodes[i].getAvpList();
                if (list != null) avpsList.addAll(list);
            }
        }
        return (avpsList.size() > 0) ? avpsList : null;
    }
    
    
    @Override
    void setAvp(Avp avp) throws ModelException {
        
        Avp indexAvp;
        try {
            List<Avp> subAvpList = avp.getDataAsGroup();
            Iterator<Avp> iter = subAvpList.iterator();
            // Scans the sub-AVPs in order and stops at the first whose code and vendor id both
            // match the index AVP. Running out of sub-AVPs fails with result code 5005, and the
            // index node's empty AVP is reported as the failed AVP.
            do {
                if (! iter.hasNext()) {      // Loop through every sub-avp in the grouped avp
                    throw new ParseExceptionWithFailedAvp(m_indexNode.emptyAvp(), 5005, "Index AVP not found [" + m_indexNode.getKey() + ']');
                }
                
                indexAvp = iter.next();     // Go through every AVP in the avp group
            } while (indexAvp.getAvpCode() != m_indexAvpCode || indexAvp.getVendorId() != m_indexVendorId);
            // The extracted value must equal a configured index value in both type and value for
            // the lookup to hit; for example, Integer 2 does not find a String "2" key.
            Object indexValue = m_indexNode.extractValueFromAvp(indexAvp);
            
            ModelNode subNode = m_subNodeMap.get(indexValue);
            if (subNode == null) {
                // For an unknown index with the M-bit set, and M-flag not ignored, the whole
                // grouped AVP fails with 5004. Otherwise the AVP is dropped and m_count is not
                // raised.
                if (!m_ignoreMFlag && avp.getMBit()) {
                    AvpId avpId = new AvpId(avp);
                    throw new ParseExceptionWithFailedAvp(avp, 5004, "Received array AVP with M-flag set, but the index \"" + indexValue + 
                                                          "\" is not defined in the configuration file for [" + avpId + ']');
                }
                // If the index is not found in the configuration, and M-OFF the AVP is ignored
                else return;
            }
            
            // The sub node receives the complete grouped AVP, index AVP included.
            subNode.setAvp(avp);
            m_count++;
        }
        catch (AvpDataException e) {
            // Data errors from reading the group or the index value become result code 5014 for
            // the whole grouped AVP.
            throw new ParseExceptionWithFailedAvp(avp, 5014, e);
        }
    }
    
    
    @Override
    public void prefixKey(String prefix, int lengthOfIndex) {
        for (int i = 0; i < m_subNodes.length; i++) {
            m_subNodes[i].prefixKey(prefix, lengthOfIndex);
        }
    }    
    
    
    @Override
    void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException {
        // Call with the original mapEntryArray. Because the key will know where to go
        for(int i = 0; i < m_subNodes.length; i++) {
            m_subNodes[i].fillMapEntryArray(mapEntryArray);
        }
    }
    
    
    @Override
    void fillMapEntryArray(MapEntryArray mapEntryArray, MapEntryInterface topRefNode, List<ModelNode> nodes, List<String> separators) throws ModelException {
        for(int i = 0; i < m_subNodes.length; i++) {
            // Each sub node gets its own copy of the reference node list, so changes one sub node
            // makes to the list do not reach its siblings.
            List<ModelNode> newNodesList = new ArrayList<ModelNode>();
            newNodesList.addAll(nodes);
            m_subNodes[i].fillMapEntryArray(mapEntryArray, topRefNode, newNodesList, separators);
        }
    }
    
    
    @Override
    void clear() {
        // Only the count and the sub nodes are cleared; the index node is left as it is.
        m_count = 0;
        for (int i = 0; i < m_subNodes.length; i++) {
            m_subNodes[i].clear();
        }
    }
    
    
    /**
     * Converts the array node with sub nodes to a string. Call recursively to collect the sub nodes.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("<Array id=").append(getId()).append(" count=").append(m_count).append('>').append('\n');
        
        buffer.append(indent(m_indexNode.toString()));
        for (int i = 0; i < m_subNodes.length; i++) {
            buffer.append(indent(m_subNodes[i].toString()));
        }
        
        buffer.append("</Array>");
        
        return buffer.toString();
    }


    /**
     * Returns the internal array itself, so callers reach the live sub nodes.
     */
    public ModelNode[] getChildren() {
        return m_subNodes;
    }
    
    
    /**
     * The index value is the text between the end of this node's key and the next index separator.
     * For example, node key "Arr" with separator '.' and key "Arr12.Name" gives "12", which
     * becomes Integer 12 when the first configured index value is an Integer. A key with no
     * separator after the node key makes substring throw StringIndexOutOfBoundsException. A
     * non-numeric index with Integer index values throws NumberFormatException. An unconfigured
     * index returns null, and a sub node that is not a GroupedNode fails the cast.
     */
    public Object getMapValue(String key, List<ModelNode> referenceNodes, int index) {
        
        String nodeKey = getKey();
        int length = nodeKey.length();
        
        Object indexVal = null;
        
        if (m_indexValues[0] instanceof Integer) {
            indexVal = Integer.valueOf(key.substring(length, key.indexOf(m_indexSep, length)));
        }
        else {
            indexVal = key.substring(length, key.indexOf(m_indexSep, length));
        }
        
        ModelNode subNode = m_subNodeMap.get(indexVal);
        if (subNode != null) {
            return ((GroupedNode)subNode).getMapValue(key, referenceNodes, index);
        }
        else {
            return null;
        }
    }


    /**
     * Uses the same index parsing as getMapValue and returns null for an unconfigured index.
     */
    public String getMapValueAsString(String key, List<ModelNode> referenceNodes, int index) {
        
        String nodeKey = getKey();
        int length = nodeKey.length();
        
        Object indexVal = null;
        
        if (m_indexValues[0] instanceof Integer) {
            indexVal = Integer.valueOf(key.substring(length, key.indexOf(m_indexSep, length)));
        }
        else {
            indexVal = key.substring(length, key.indexOf(m_indexSep, length));
        }
        
        ModelNode subNode = m_subNodeMap.get(indexVal);
        if (subNode != null) {
            return ((GroupedNode)subNode).getMapValueAsString(key, referenceNodes, index);
        }
        else {
            return null;
        }
    }
    
    /**
     * Uses the same index parsing as getMapValue; a value for an unconfigured index is silently
     * dropped.
     */
    public void setMapValue(String key, Object o, List<ModelNode> referenceNodes, int index) throws ModelException {
        
        String nodeKey = getKey();
        int length = nodeKey.length();
        
        Object indexVal = null;
        
        if (m_indexValues[0] instanceof Integer) {
            indexVal = Integer.valueOf(key.substring(length, key.indexOf(m_indexSep, length)));
        }
        else {
            indexVal = key.substring(length, key.indexOf(m_indexSep, length));
        }
        
        ModelNode subNode = m_subNodeMap.get(indexVal);
        if (subNode != null) {
            ((GroupedNode)subNode).setMapValue(key, o, referenceNodes, index);
        }
    }
    
    /**
     * String form of setMapValue, with the same index parsing and the same silent drop for an
     * unconfigured index.
     */
    public void setMapValueAsString(String key, String s, List<ModelNode> referenceNodes, int index) throws ModelException {
        
        String nodeKey = getKey();
        int length = nodeKey.length();
        
        Object indexVal = null;
        
        if (m_indexValues[0] instanceof Integer) {
            indexVal = Integer.valueOf(key.substring(length, key.indexOf(m_indexSep, length)));
        }
        else {
            indexVal = key.substring(length, key.indexOf(m_indexSep, length));
        }
        
        ModelNode subNode = m_subNodeMap.get(indexVal);
        if (subNode != null) {
            ((GroupedNode)subNode).setMapValueAsString(key, s, referenceNodes, index);
        }
    }
    
}   // class ArrayNode
