/*
 * Collects map entries in insertion order, with a key lookup alongside. Each entry ties a key to
 * its map node, the reference nodes on the path to it and the list separators along that path.
 * Indexed reads and getSize use an array that is built from the list on first use and then kept,
 * so every add must come before the first of those calls; later adds reach only the key map and
 * the list. getKeyStringAccess derives a second key by appending ":str", which is why add refuses
 * keys with that suffix.
 */
package cmg.stdapp.diameter.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Ordered map of MapEntryInterface.
 */

class MapEntryArray
{
    
    private static class Entry
    {
        private final String m_key;
        private final MapEntryInterface m_mapNode;
        private final List <ModelNode> nodes;
        private final List <String> separators;
        
        
        public Entry (String key,
                      MapEntryInterface mapNode,
                      List <ModelNode> nodes,
                      List <String> separators)
        {
            m_key = key;
            m_mapNode = mapNode;
            this.nodes = nodes;
            this.separators = separators;
        }
        
        
        public String getKey ()
        {
            return m_key;
        }
        
        
        public MapEntryInterface getMapNode ()
        {
            return m_mapNode;
        }
        
        public List <ModelNode> getNodes ()
        {
            return nodes;
        }
        
        public List <String> getSeparators ()
        {
            return separators;
        }
        
        
        public String toString ()
        {
            StringBuilder buffer = new StringBuilder ();
            
            buffer.append ("<MapEntry");
            
            if (getKey () != null)
            {
                buffer.append (" key=").append (getKey ());
            }
            
            buffer.append (" nodeId=").append (m_mapNode.getId ());
            
            buffer.append (" refNodeIds=");
            
            if (nodes != null)
            {
                for (ModelNode node : nodes)
                {
                    buffer.append (node.getId () + ",");
                }    
            }
            
            buffer.append (" listSep=");
            
            if (separators != null)
            {
                for (String separator : separators)
                {
                    buffer.append (separator + ",");
                }
            }
            
            if (m_mapNode instanceof MapEntryStringInterface)
            {
                buffer.append (" strAccess=")
                      .append (((MapEntryStringInterface) m_mapNode)
                                      .isStringAccessSupported());
            }
            
            buffer.append ("/>");
            
            return buffer.toString ();
        }
    }
    
    
    /**
     * Used only to detect duplicate keys in add.
     */
    private HashSet <String> m_keySet = new HashSet <String> ();
    private Entry[] m_entryArray = null;
    /**
     * Entry count, set when the array is built.
     */
    private int m_entryArrayEnd;
    private LinkedList <Entry> m_entryList = new LinkedList <Entry> ();
    
    /**
     * Lookup by key for getReferenceNodes(String); this works whether or not the array has been
     * built.
     */
    private HashMap <String, Entry> m_entryMap =
                                    new HashMap <String, Entry> ();
    
    
    
    public void add (String key,
                     MapEntryInterface mapNode,
                     List <ModelNode> nodes,
                     List<String> separators)
        throws CompileException
    {
        Entry entry = new Entry (key, mapNode, nodes, separators);
        // HashSet.add returns false for a key that is already present, so a second add of the same
        // key fails. A null key passes the set and then throws NullPointerException at endsWith.
        if (!m_keySet.add (key))
        {
            throw new CompileException ("Duplicate AVP definition [" + key + ']');
        }
        
        if (key.endsWith (":str"))
        {
            throw new CompileException ("Name must not end with \":str\" [" + key + ']');
        }
        
        m_entryList.addLast (entry);
        m_entryMap.put (key, entry);
    }
    
    
    private Entry[] getArray ()
    {
        // The array is built once, on the first indexed read or getSize, and is never rebuilt
        // afterwards.
        if (m_entryArray == null)
            {
                Entry[] array = m_entryList.toArray (new Entry[m_entryList.size ()]);
                m_entryArrayEnd = array.length;
                m_entryArray = array;
            }
        
        return m_entryArray;
    }
    
    
    
    public int getSize ()
    {
        getArray ();    // force flushing LinkedList to array
        return m_entryArrayEnd;
    }
    
    
    
    public String getKey (int index)
    {
        Entry[] array = getArray ();
        
        return array[index].getKey ();
    }
    
    
    
    /**
     * Key "Foo" with a string-capable node gives "Foo:str"; any other node gives null.
     */
    public String getKeyStringAccess (int index)
    {
        Entry[] array = getArray ();
        
        MapEntryInterface mei = array[index].getMapNode ();
        
        if (!(mei instanceof MapEntryStringInterface))
        {
            return null;
        }
        
        return array[index].getKey () + ":str";
    }
    
    
    
    public MapEntryInterface getMapNode (int index)
    {
        Entry[] array = getArray ();
        
        return array[index].getMapNode ();
    }
    
    
    
    public List <ModelNode> getReferenceNodes (int index)
    {
        Entry[] array = getArray ();
        
        return array[index].getNodes ();
    }
    
    
    
    public List <ModelNode> getReferenceNodes (String key)
    {
        return m_entryMap.get (key) != null ?
               m_entryMap.get (key).getNodes () : null;
    }
    
    
    
    public List <String> getSeparators (int index)
    {
        Entry[] array = getArray ();
        
        return array[index].getSeparators ();
    }
    
    
    
    public boolean isStringAccessSupported (int index)
    {
        Entry[] array = getArray ();
        
        // Checks only that the node implements the string interface; the node's own
        // isStringAccessSupported answer is not consulted.
        return array[index]
                .getMapNode () instanceof MapEntryStringInterface;
    }
    
    
    
    public MapEntryStringInterface getMapNodeStringAccess (int index)
    {
        Entry[] array = getArray ();
        
        MapEntryInterface mei = array[index].getMapNode ();
        
        if (!(mei instanceof MapEntryStringInterface))
        {
            return null;
        }
        
        return (MapEntryStringInterface) mei;
    }
    
    
    
    public String toString ()
    {
        StringBuilder buffer = new StringBuilder ();
        
        // Once the array exists it is printed with its count. Before that, the pending list is
        // printed.
        if (m_entryArray != null)
        {
            int len = m_entryArray.length;
            
            buffer.append ("<MapEntryArray size=")
                  .append (len)
                  .append (" count=")
                  .append (m_entryArrayEnd)
                  .append (">\n");
            
            for (int i = 0; i < len; i++)
            {
                buffer.append (ModelNode.indent (m_entryArray[i].toString ()));
            }
            
            buffer.append ("</MapEntryArray>");
        }
        
        else if (m_entryList != null)
        {
            int len = m_entryList.size ();
            
            buffer.append ("<MapEntryArray size=").append (len).append (">\n");
            
            for (Entry entry : m_entryList)
            {
                buffer.append (ModelNode.indent (entry.toString ()));
            }
            
            buffer.append ("</MapEntryArray>");
        }
        
        return buffer.toString ();
    }    
}
