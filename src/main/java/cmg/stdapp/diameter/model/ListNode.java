/*
 * Represents a repeated AVP as an array of element nodes, exposed to the map as one
 * separator-joined string. setMapValue and setMapValueAsString split the string, clone extra
 * elements as needed and set one piece per element. setAvp fills elements one at a time as AVPs
 * arrive and grows the array by one clone when it is full. filledSizeInList counts the elements
 * that hold data, and getAvpList, getMapValue and getMapValueAsString visit only that prefix.
 * clear resets the count without shrinking the array, while delete drops the array; toString,
 * clear, fillMapEntryArray, isStringAccessSupported and the two getters then treat the node as
 * empty.
 */
package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class ListNode 
    extends     DiameterNode
    implements  MapEntryInterface, MapEntryStringInterface
{
    
    /**
     * Index 0 is the node passed to the constructor. Each added slot is cloned from the slot
     * before it, and slots 0 up to filledSizeInList hold the current values.
     */
    private             ModelNode[]         m_listNode = new ModelNode[1];
    private             char                separator;
    /**
     * Number of leading elements that carry data. setAvp advances it by one, the setMapValue
     * methods raise it to the number of split pieces, and clear sets it back to zero.
     */
    private             int                 filledSizeInList = 0;
    /**
     * Capacity as seen by setAvp. The constructor, clone and increaseSizeOfList set it to the
     * array length.
     */
    private             int                 totalElementsInList = 0;
   
   
    
    
    public ListNode (String name,
                     char separator,
                     ModelNode modelNode,
                     Logger aLogger)
        throws ModelException
    {    
        // The list takes its AVP code, vendor and M flag from its element node and passes a bare
        // Avp, since its values live in the elements.
        super (name,
               modelNode.getAvpCode (),
               modelNode.getVendorId (),
               modelNode.isMFlagSet (),
               new Avp(),
               aLogger);
        
        // The flag makes a parent that collects AVPs call getAvpList on this node instead of
        // getAvp, as getAvpList below does for its own elements.
        super.listTypeAvpsReturned = true;
        
        super.setKey (name);
        
        
        this.separator = separator;
        m_listNode[0] = modelNode;
        filledSizeInList = 0 ;
        totalElementsInList = 1;
        
        
    }
    
    
    
    
    //--------------------------------------------------------------------------
    //  Other Methods
    //--------------------------------------------------------------------------
    
    /**
     * Recursively creates a clone of the model tree.
     */
    
    public Object clone ()
        throws CloneNotSupportedException
    {
        if (loggerLevelOn)
        {
            myLogger.log(Level.FINER, "List Node  " 
                                      + Integer.toHexString (hashCode())
                                      + "-Cloning the node");
            
        }
        // The clone starts with nothing filled but keeps the full array length as capacity. Its
        // element array is rebuilt from per-element clones so that it shares no element nodes with
        // this one.
        ListNode clone = (ListNode) super.clone ();
        clone.filledSizeInList = 0;
        clone.totalElementsInList = m_listNode.length;
        clone.separator = separator;
        clone.listTypeAvpsReturned = listTypeAvpsReturned;
        
        clone.m_listNode = new ModelNode[m_listNode.length];
        
        for (int j = 0; j < m_listNode.length; j++)
        {
            clone.m_listNode[j] = (ModelNode) m_listNode[j].clone();
        }
        
        return clone;
    }
    
    
    
    /**
     * Recursively delete the model tree
     */
    void delete ()
    {        
        // The null check lets delete run a second time without failing.
        if (m_listNode != null)
        {
            for (int i=0; i<m_listNode.length; i++)
            {
                if (m_listNode[i] != null)
                {
                    m_listNode[i].delete ();     
                }
            }    
        }
        m_listNode = null;
    }
    
    
    
    
    //--------------------------------------------------------------------------
    //  Abstract ModelNode methods
    //--------------------------------------------------------------------------
    
    
    public int getAvpType ()
    {
        return -1;
    }
    
    
    
    //--------------------------------------------------------------------------
    //  Overriding the Object methods
    //--------------------------------------------------------------------------
    
    public String toString ()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append (super.toString());
        buffer.append ("<ListNode id=").append(getId());
        buffer.append (" avpcode=").append(getAvpCode());
        buffer.append(" name=").append(getName());
        buffer.append (" count=").append(filledSizeInList);
        buffer.append (" size=").append(totalElementsInList);
        buffer.append (" />");
        
        if (m_listNode != null)
        {
            for (ModelNode m : m_listNode)
            {
                buffer.append ("\n").append (m.toString ());
            }
        }
        buffer.append ("</ListNode>");
        
        return buffer.toString();
    }
    
    
    
    //--------------------------------------------------------------------------
    //  MapEntry methods
    //--------------------------------------------------------------------------
    
    @Deprecated
	public Avp getAvp() 
    {
        // Returns only the first AVP of the flattened list, or null when nothing is filled or
        // every filled element is empty.
        if (filledSizeInList > 0)
        {
            List<Avp> avpList = getAvpList();
            return (avpList != null ? avpList.get(0) : null);
        }
        else
        {
            return null;
        }
    }
    
    
    public List<Avp> getAvpList ()
    {   
        if (filledSizeInList > 0)
        {            
            // Only the filled prefix is walked; slots past it are spare capacity and are ignored.
            int size = filledSizeInList;          
            List<Avp> avpList = new ArrayList <Avp> (size);
            for (int i=0; i<size; i++)
            {
                // An element that is itself a list contributes all of its AVPs, so nested lists
                // flatten into one sequence: two filled elements holding three AVPs each give six.
                if (!m_listNode[i].listTypeAvpsReturned)
                {                
                    Avp avp = m_listNode[i].getAvp();
                    if (avp != null)
                    {
                        avpList.add (avp);
                    }
                }  
                
                else     
                {
                    List<Avp> list = m_listNode[i].getAvpList ();
                    if (list != null)
                    {
                        avpList.addAll (list);
                    }
                }
            }
            
        
            if (loggerLevelOn)
            {
                myLogger.log(Level.FINER, "ListNode getting avps at "
                                          + getKey()
                                          + ", subnodes size="
                                          + m_listNode.length);
            }
            
            // An empty result is reported as null, not as an empty list.
            return (avpList.size () > 0 ? avpList : null);           
        }
        
        return null;        
	}
    
    
    
    void setAvp (Avp avp)
        throws ModelException
    {
        // When every slot is used, capacity grows by exactly one. With 2 filled of 2,
        // increaseSizeOfList(2, 3) keeps both elements and clones slot 1 into slot 2, which then
        // receives this AVP.
        if (filledSizeInList >= totalElementsInList)
        {           
            if (loggerLevelOn)
            {
                myLogger.log(Level.FINER, "ListNode setting avps at "
                                          + getKey()
                                          + ", filledSize:"
                                          + filledSizeInList 
                                          + ", totalElements:"
                                          +totalElementsInList);
            }
            try
            {
                increaseSizeOfList (filledSizeInList, totalElementsInList+1);
            }
            
            catch (CloneNotSupportedException e)
            {
                // The checked clone failure is rethrown unchecked because setAvp declares only
                // ModelException.
                e.printStackTrace ();
                throw new IllegalStateException (getId()
                                                 + " Expanding List tree failed",
                                                 e); 
            }
        }
        m_listNode[filledSizeInList].setAvp (avp);
        filledSizeInList++;
    }
    
    
    
    private void increaseSizeOfList (int filledCount,
                                     int totalSize)
        throws CloneNotSupportedException
    {
        // A total below the filled count is raised to filled + 1, so the new array holds every
        // filled element plus one free slot.
        if (filledCount > totalSize)
        {
            totalSize = filledCount + 1;
        }
                
        ModelNode [] nodes = new ModelNode[totalSize];
        
        int j;
        
        // Filled elements keep their identity. Each extra slot is a clone of the slot before it,
        // so slot j-1 must exist, which needs filledCount to be at least 1.
        for (j = 0; j < filledCount; j++)
        {
            nodes[j] = m_listNode[j];
        }
        
        for ( ; j < totalSize; j++)
        {
            nodes[j] = (ModelNode) nodes[j-1].clone ();
        }
        
        this.m_listNode = nodes;
        if (loggerLevelOn)
        {
            myLogger.log(Level.FINER, "ListNode increasing size "
                                      + getKey()
                                      + ", totalElements="
                                      + m_listNode.length);
        }  
        // Keeps capacity equal to the new array length for the next setAvp check.
        totalElementsInList = m_listNode.length;
    }
    
    
    
    public void prefixKey (String prefix, int indexValueLength)
    {
        // The list takes its prefixed key as its name. Each element is prefixed the same way and,
        // if it is a DiameterNode, renamed to the list's key, so all elements answer under one
        // name.
        super.prefixKey (prefix, indexValueLength); 
        setName (getKey());
        for (ModelNode node: m_listNode)
        {
            node.prefixKey (prefix, indexValueLength);
            if (node instanceof DiameterNode)
            {
                ((DiameterNode)node).setName (getKey ());
            }
        }
    }
    
    
    
    void fillMapEntryArray (MapEntryArray mapEntryArray)
        throws ModelException
    {
        if (m_listNode != null)
        {
            for (ModelNode m: m_listNode)
            {
                // Each element starts a new path: the separator list holds only this list's
                // separator, and this list becomes the top reference node, so map access to an
                // element resolves through the list.
                ArrayList <String> separators = new ArrayList <String>();
                separators.add (""+getSeparator());
               
                ArrayList <ModelNode> nodes = new ArrayList <ModelNode>();
                
                
                m.fillMapEntryArray (mapEntryArray,
                                     this,
                                     nodes,
                                     separators);
            }
        }
    }
    
    
    
    void fillMapEntryArray (MapEntryArray mapEntryArray,
                            MapEntryInterface topRefNode,
                            List<ModelNode> nodes,
                            List<String> separators)
        throws ModelException
    {
        if (m_listNode != null)
        {
            for (ModelNode m: m_listNode)
            {
                List <String> newSeparators = new ArrayList <String>();
                // Each element gets its own copy of the inherited separators with this list's
                // separator appended, so siblings never see each other's additions. A ';' list
                // inside a ',' list gives [",", ";"].
                newSeparators.addAll (separators);
               
                newSeparators.add (""+getSeparator());
               
                // This list becomes the top reference node only when the caller passed none, and
                // the assignment then holds for the remaining elements.
                if (topRefNode == null)
                {
                    topRefNode = this;
                }
                
                m.fillMapEntryArray (mapEntryArray,
                                     topRefNode,
                                     nodes,
                                     newSeparators);
            }
        }
    }

    
    
    void clear ()
    {
        filledSizeInList = 0;
        if (m_listNode != null)
        {
            for (ModelNode m: m_listNode)
            {
                m.clear ();
            }
        }
    }
    
    
    
    //--------------------------------------------------------------------------
    //  MapEntry String methods
    //--------------------------------------------------------------------------
    
    public boolean isStringAccessSupported()
    {
        if (m_listNode == null)
        {
            return false;
        }
        
        // Element 0 alone decides; the other elements are not asked.
        if (!(m_listNode[0] instanceof MapEntryStringInterface))
        {
            return false;
        }
        
        return ((MapEntryStringInterface) m_listNode[0]).
                                              isStringAccessSupported ();
    }
    
    
    //--------------------------------------------------------------------------
    //  MapEntry Object methods
    //--------------------------------------------------------------------------
    
    
    public Object getMapValue (String key,
                               List<ModelNode> referenceNode,
                               int index)
    {
        if (m_listNode == null || m_listNode[0] == null)
        {
            return null; 
        }
        
        // Element 0 stands for all elements: if it is neither a map entry nor a grouped node, the
        // list has no value.
        if (!(m_listNode[0] instanceof MapEntryInterface) &&
            !(m_listNode[0] instanceof GroupedNode))
        {
            return null;
        }
        
        // Grouped elements receive the reference path and index so they can find the target inside
        // the group. Plain elements are asked with no path and index 0.
        boolean isGroupedNode = m_listNode[0] instanceof GroupedNode;
        
        if (loggerLevelOn)
        {
            myLogger.log(Level.FINER, "ListNode getting map value at "
                                      + getKey()
                                      + ", for a grouped node="
                                      + isGroupedNode);
        }
                
        StringBuilder buffer = new StringBuilder ();
        boolean isEmpty = true;
        Object o;
        
        int count = filledSizeInList;
        // Caps the walk at the array length, so the filled count can never index past the array.
        if (count > m_listNode.length)
        {
            count = m_listNode.length;
        }
        
        for (int j=0; j < count; j++)    
        {
            if (!isGroupedNode)
            {
                o = ((MapEntryInterface) m_listNode[j]).
                                            getMapValue (key, null, 0);
            }
            
            else
            {
                o = ((GroupedNode) m_listNode[j]).
                                           getMapValue (key, referenceNode, index);
            }

            String s = (o != null ? o.toString () : null);

            // An empty element still gets its separator, so positions are kept: "1", empty and "3"
            // with ',' give "1,,3". If every element is empty, the result is null rather than a
            // run of bare separators.
            if (s != null && s.length() > 0)
            {
                buffer.append (s);
                isEmpty = false;
            }

            if (j < count-1)
            {
                buffer.append (separator);
            }
        }
        
        if (isEmpty)
        {
            return null;
        }
        
        if (loggerLevelOn)
        {
            myLogger.log(Level.FINER, "ListNode getting avps at "
                                      + getKey()
                                      + ", returning buffer="
                                      + buffer.toString());
        }
        return buffer.toString ();
    }
    
    
    
    /**
     * get map value as string
     */
    
    public String getMapValueAsString (String key,
                                       List<ModelNode> referenceNode,
                                       int index)
    {
        if (m_listNode == null || m_listNode[0] == null)
        {
            return null; 
        }
        
        // As in getMapValue, element 0 decides whether string access applies to the whole list.
        if (!(m_listNode[0] instanceof MapEntryStringInterface) &&
            !(m_listNode[0] instanceof GroupedNode))
        {
            return null;
        }
        
        boolean isGroupedNode = m_listNode[0] instanceof GroupedNode;
        
        StringBuilder buffer = new StringBuilder();
        boolean isEmpty = true;
        String s;
        
        int count = filledSizeInList;
        if (count > m_listNode.length)
        {
           count = m_listNode.length;
        }
        
        for (int j=0; j < count; j++)
        {
            if (!isGroupedNode)
            {
                s = ((MapEntryStringInterface) m_listNode[j]).
                                                getMapValueAsString (key, null, 0);
            }
            
            else
            {
                s = ((GroupedNode) m_listNode[j]).
                                        getMapValueAsString (key, referenceNode, index);
            }
            
            // Empty pieces keep their separator here too, so element positions survive the round
            // trip through splitValue.
            if (s != null && s.length() > 0)
            {
                buffer.append (s);
                isEmpty = false;
            }
            
            if (j < count-1)
            {
                buffer.append (separator);
            }
        }
        
        if (isEmpty)
        {
            return null;
        }
        
        if (loggerLevelOn)
        {
            myLogger.log(Level.FINER, "ListNode getting avps at "
                                      + getKey()
                                      + ", returning buffer="
                                      + buffer.toString());
        }
        return buffer.toString();
    }
    
    
    
    /**
     * Splits on every separator and keeps empty pieces, unlike String.split, which drops trailing
     * empties: "a,,b" gives ["a","","b"], "a," gives ["a",""] and "" gives [""]. The loop runs
     * while start <= len, so a trailing separator still yields its empty last piece.
     */
    static String[] splitValue (String s, char separator)
    {
        List <String> stringList = new LinkedList <String> ();
        int len = s.length();
        
        for (int start = 0; start <= len; )
        {            
            int end = s.indexOf (separator, start);
            
            if (end == -1)
            {
                end = len;
            }
            
            stringList.add (s.substring (start, end));
            start = end + 1;
        }
        
        return stringList.toArray (new String [stringList.size()]);
    }
    
    
    
    public void setMapValue (String key,
                             Object o,
                             List<ModelNode> referenceNode,
                             int index)
        throws ModelException
    {
        // Every exception is printed and passed on to the caller as a ModelException, including
        // the one from a failed clone.
        try
        {
            // If element 0 accepts neither kind of map value, the call returns without changing
            // anything.
            if (!(m_listNode[0] instanceof MapEntryInterface) &&
                !(m_listNode[0] instanceof GroupedNode))
            {
                return;
            }
            
            // A null value throws here and is passed on by the handler below.
            String[] strings = splitValue (o.toString (), separator);
            
            int requiredNoOfNodes = strings.length;
            int presentNumberOfNodes = m_listNode.length;
            
            if (loggerLevelOn)
            {
                myLogger.log(Level.FINER, "ListNode setting mapValues at "
                                          + getKey()
                                          + ", required:"
                                          + requiredNoOfNodes
                                          + ", availanle:"
                                          + presentNumberOfNodes);
            }
            
            // The array grows to one element per piece. Three pieces into one element clone slot 0
            // into slot 1, then slot 1 into slot 2; each clone is cleared so it carries no copied
            // value before it is set.
            if (requiredNoOfNodes > presentNumberOfNodes)
            {
                ModelNode [] nodes = new ModelNode[requiredNoOfNodes];
                
                int j = 0;
                
                for ( ; j<presentNumberOfNodes; j++)
                {
                    nodes[j] = m_listNode[j];
                }
                
                while (j < requiredNoOfNodes)
                {  
                    try
                    {
                        nodes[j] = (ModelNode) nodes[j-1].clone ();
                        nodes[j].clear ();
                        
                        j++;
                    }
                    
                    catch (CloneNotSupportedException e)
                    {
                        throw new ModelException ("Could not form clone", e);
                    }
                }
                
                m_listNode = nodes;
            }
            
            // Only the first requiredNoOfNodes elements are written; elements past them keep
            // whatever they held before.
            for (int j=0; j < requiredNoOfNodes; j++)
            {
                if (m_listNode[j] instanceof MapEntryInterface)
                {                      
                    ((MapEntryInterface) m_listNode[j]).
                                    setMapValue (key, strings[j], referenceNode, index);
                }
                
                else if (m_listNode[j] instanceof GroupedNode)
                {          
                    ((GroupedNode) m_listNode[j]).
                                setMapValue (key, strings[j], referenceNode, index);    
                }
                if (loggerLevelOn)
                {
                    myLogger.log(Level.FINER, "ListNode setting map values at "
                                              + getKey()
                                              + ", subnode="
                                              + m_listNode[j]); 
                }       
            }
            // The filled count only grows here, so a value with fewer pieces than before leaves
            // the extra elements counted. clear resets the count.
            if ( filledSizeInList < requiredNoOfNodes)
            {
                filledSizeInList = requiredNoOfNodes;
            }   
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            throw (e instanceof ModelException
                       ? (ModelException) e
                       : new ModelException ("Setting list value failed", e));
        }
    }
    
    
    
    public void setMapValueAsString (String key,
                                     String o,
                                     List<ModelNode> referenceNode,
                                     int index)
        throws ModelException
    {
        // Every exception is printed and passed on to the caller as a ModelException, including
        // the one from a failed clone.
        try
        {
            if (!(m_listNode[0] instanceof MapEntryStringInterface) &&
                !(m_listNode[0] instanceof GroupedNode))
            {
                return;
            }
            
            // Unlike setMapValue, the string is split directly. A null value throws inside
            // splitValue and is wrapped by the handler below.
            String[] strings = splitValue (o, separator);
            
            int requiredNoOfNodes = strings.length;
            int presentNumberOfNodes = m_listNode.length;
            
            if (requiredNoOfNodes > presentNumberOfNodes)
            {
                ModelNode [] nodes = new ModelNode[requiredNoOfNodes];
                
                int j = 0;
                
                for ( ; j<presentNumberOfNodes; j++)
                {
                    nodes[j] = m_listNode[j];
                }
                
                while (j < requiredNoOfNodes)
                {  
                    try
                    {
                        nodes[j] = (ModelNode) nodes[j-1].clone ();
                        nodes[j].clear ();
                        
                        j++;
                    }
                    
                    catch (CloneNotSupportedException e)
                    {
                        throw new ModelException ("Could not form clone", e);
                    }
                }
                
                m_listNode = nodes;
            }
            
            // String-capable elements use the string setter and grouped elements use the grouped
            // setter. An element that is neither is skipped without error.
            for (int j=0; j < requiredNoOfNodes; j++)
            {
                if (m_listNode[j] instanceof MapEntryStringInterface)
                {                      
                    ((MapEntryStringInterface) m_listNode[j]).
                                setMapValueAsString (key, strings[j], referenceNode, index);
                }
                
                else if (m_listNode[j] instanceof GroupedNode)
                {          
                    ((GroupedNode) m_listNode[j]).
                            setMapValueAsString (key, strings[j], referenceNode, index);    
                }
                
                if (loggerLevelOn)
                {
                    myLogger.log(Level.FINER, "ListNode setting map values at "
                                              + getKey()
                                              + ", subnode="
                                              + m_listNode[j]);
                }
            }
            
            if ( filledSizeInList < requiredNoOfNodes)
            {
                filledSizeInList = requiredNoOfNodes;
            }   
        }
        
        catch (Exception e)
        {
            e.printStackTrace ();
            throw (e instanceof ModelException
                       ? (ModelException) e
                       : new ModelException ("Setting list value failed", e));
        }
    }
    
    
    
    //--------------------------------------------------------------------------
    //  List Specific methods
    //--------------------------------------------------------------------------
    
    public char getSeparator ()
    {
        return separator;
    }
    
    
    
    public ModelNode getChild ()
    {
        // Returns element 0, the node from which the chain of clones starts.
        return m_listNode[0];
    }
}
